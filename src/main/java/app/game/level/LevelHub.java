/*
 * Holds the current Level and a reporter that writes a service's name and error code to the app
 * log under the tag report.
 */
package app.game.level;

import com.badlogic.gdx.Gdx;

/**
 * Holds the running level and reports errors of the game's services.
 */
public class LevelHub {

    public Level current;
    public final Reporter reporter = new Reporter();

    public static class Reporter {
        public void report(String what, int code) {
            Gdx.app.error("report", what + " " + code);
        }
    }
}
