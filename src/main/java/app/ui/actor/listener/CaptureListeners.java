/*
 * Shared press effects that are added to actors as listeners; each one reacts to touch down and
 * touch up on whatever actor it is attached to.
 */
package app.ui.actor.listener;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Press feedback, added as capture listeners: the actor changes while a finger is down on it and
 * returns when it is lifted. The listeners hold no state, so one instance serves every actor.
 */
public class CaptureListeners {

    /**
     * Duration in seconds of each animated effect, 0.06 s each way.
     */
    private static final float TIME = 0.06f;

    private abstract static class PressListener extends InputListener {

        abstract void press(Actor actor);

        abstract void release(Actor actor);

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Returning true is required for touchUp to reach this listener; any pointer and any
            // button counts.
            press(event.getListenerActor());
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            release(event.getListenerActor());
        }
    }

    private static class ScaleListener extends PressListener {
        final float sx, sy;

        ScaleListener(float sx, float sy) {
            this.sx = sx;
            this.sy = sy;
        }

        @Override
        void press(Actor actor) {
            // Scales around the actor's origin, so the origin must be centred, as LetterTile does,
            // for the actor to shrink in place.
            actor.addAction(Actions.scaleTo(sx, sy, TIME));
        }

        @Override
        void release(Actor actor) {
            actor.addAction(Actions.scaleTo(1, 1, TIME));
        }
    }

    /** darkens the actor */
    public static final EventListener pressEffect = new PressListener() {
        @Override
        void press(Actor actor) {
            // 0.8 times 1.25 is 1, so release restores the colour: a component of 1.0 goes to 0.8
            // and back, and alpha is untouched.
            actor.getColor().mul(0.8f, 0.8f, 0.8f, 1);
        }

        @Override
        void release(Actor actor) {
            actor.getColor().mul(1.25f, 1.25f, 1.25f, 1);
        }
    };

    public static final EventListener fadePressEffect = new PressListener() {
        @Override
        void press(Actor actor) {
            actor.addAction(Actions.alpha(0.6f, TIME));
        }

        @Override
        void release(Actor actor) {
            // Always returns to full opacity, not to whatever alpha the actor had before the
            // press.
            actor.addAction(Actions.alpha(1, TIME));
        }
    };

    public static final EventListener scalePressEffect = new ScaleListener(0.9f, 0.9f);

    /**
     * Narrows only: the x scale becomes 0.9 and the y scale is unchanged.
     */
    public static final EventListener horizontalScalePressEffect = new ScaleListener(0.9f, 1);
}
