/*
 * Hands subclasses a button and its checked state on every change event.
 */
package app.ui.actor.listener;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * Reports a button's checked state after the user toggles it.
 */
public abstract class CheckListener extends ChangeListener {

    public abstract void onCheckChanged(Button button, boolean isChecked);

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // The listener's own actor, not the event target, so a change fired by a child still
        // reports the button this listener was added to.
        Button button = (Button) event.getListenerActor();
        onCheckChanged(button, button.isChecked());
    }
}
