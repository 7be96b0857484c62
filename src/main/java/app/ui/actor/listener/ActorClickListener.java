/*
 * A tap listener with an optional cooldown; the action comes either from a Runnable or from an
 * overridden onClick.
 */
package app.ui.actor.listener;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * A tap (touch down and up inside the actor) calls onClick with the actor this listener is
 * attached to. Taps within the cooldown (ms) after an accepted tap are ignored. The fields are
 * private so that anonymous subclasses still reach their outer scene's members by simple name.
 */
public class ActorClickListener extends InputListener {

    private int cooldownMs;
    private long lastClickMs;
    private Runnable clickTask;

    public ActorClickListener() {
    }

    public ActorClickListener(int cooldownMs) {
        this.cooldownMs = cooldownMs;
    }

    public ActorClickListener(Runnable clickTask) {
        this.clickTask = clickTask;
    }

    public ActorClickListener(int cooldownMs, Runnable clickTask) {
        this.cooldownMs = cooldownMs;
        this.clickTask = clickTask;
    }

    public void setCooldown(int cooldownMs) {
        this.cooldownMs = cooldownMs;
    }

    /** Runs the task given to the constructor; subclasses override it. */
    public void onClick(Actor actor) {
        if (clickTask != null) {
            clickTask.run();
        }
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Accepting only the first pointer and primary button means touchUp is delivered only for
        // that press.
        return pointer == 0 && button == 0;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        Actor actor = event.getListenerActor();
        // x and y are local to the listener's actor, so lifting the finger outside its bounds
        // cancels the tap.
        if (x < 0 || y < 0 || x > actor.getWidth() || y > actor.getHeight()) {
            return;
        }
        long now = TimeUtils.millis();
        // A lastClickMs of 0 means no tap yet. Example: with a cooldown of 500, taps at t and
        // t+300 mean the second is ignored and does not restart the window, so a tap at t+600 is
        // accepted. A cooldown of 0 accepts every tap.
        if (lastClickMs != 0 && now - lastClickMs < cooldownMs) {
            return;
        }
        lastClickMs = now;
        onClick(actor);
    }
}
