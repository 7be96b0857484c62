/*
 * Measures the seconds since it was made or since the last restart(), using the millisecond clock.
 */
package app.common.util;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * Measures the time since it was made or last restarted.
 */
public class CountTimer {

    private long startMs = TimeUtils.millis();

    public void restart() {
        startMs = TimeUtils.millis();
    }

    public float elapsedSeconds() {
        // Dividing by 1000f keeps the fraction, so 1500 ms gives 1.5 seconds rather than 1.
        return (TimeUtils.millis() - startMs) / 1000f;
    }

    public boolean hasElapsed(float seconds) {
        return elapsedSeconds() >= seconds;
    }
}
