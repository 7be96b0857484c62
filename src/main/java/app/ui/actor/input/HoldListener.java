/*
 * Long-press detection: touchDown schedules a libGDX Timer task, and moving too far or lifting the
 * finger cancels it before it fires.
 */
package app.ui.actor.input;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Timer;

/**
 * Long press: onHold runs when a finger stays down for holdMs without moving more than
 * tolerance pixels.
 */
public abstract class HoldListener extends InputListener {

    private final int holdMs;
    private final float tolerance;
    private float downX, downY;
    private Timer.Task pending;

    public HoldListener(int holdMs, int tolerance) {
        this.holdMs = holdMs;
        this.tolerance = tolerance;
    }

    protected abstract void onHold();

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Only the first finger is tracked; returning false means this listener gets no drag or up
        // events for other fingers.
        if (pointer != 0) {
            return false;
        }
        downX = x;
        downY = y;
        // Drops any task still pending from an earlier press before scheduling a new one.
        cancel();
        pending = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Cleared first, so a later touchUp finds nothing to cancel.
                pending = null;
                onHold();
            }
        }, holdMs / 1000f);
        return true;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        if (Math.abs(x - downX) > tolerance || Math.abs(y - downY) > tolerance) {
            cancel();
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        cancel();
    }

    private void cancel() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }
}
