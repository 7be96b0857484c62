/*
 * Static helpers that read or set size, position or touch directly on an actor passed in, sharing
 * no state.
 */
package app.ui.actor;

import app.ui.UiBuilder;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class ActorHelper {

    public static Vector2 positionOf(Actor actor) {
        // Returns a new vector each call, holding the bottom-left corner.
        return new Vector2(actor.getX(), actor.getY());
    }

    public static void copyCenterInto(Vector2 out, Actor actor) {
        // Writes into the caller's vector, so nothing is allocated.
        out.x = actor.getX(Align.center);
        out.y = actor.getY(Align.center);
    }

    public static void matchSize(Actor actor, Actor target) {
        actor.setSize(target.getWidth(), target.getHeight());
    }

    public static void setScreenSize(Actor actor) {
        actor.setSize(UiBuilder.screenWidth, UiBuilder.screenHeight);
    }

    public static void enableTouch(Actor actor) {
        actor.setTouchable(Touchable.enabled);
    }

    public static void disableTouch(Actor actor) {
        actor.setTouchable(Touchable.disabled);
    }

    public static void disableTouchTemporarily(Actor actor, float time) {
        // Touch goes off now, and a delayed action turns it back on after time seconds; the delay
        // advances only while the actor is acted on, for example by its stage.
        disableTouch(actor);
        actor.addAction(Actions.delay(time, Actions.touchable(Touchable.enabled)));
    }

}
