/*
 * An adapter for libGDX's text prompt that forwards a submitted entry to onInput.
 */
package app.ui.actor.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/**
 * Text prompt callback: onInput gets the trimmed text on the render thread; a cancelled prompt
 * calls nothing.
 */
public abstract class TextInputCallback implements Input.TextInputListener {

    public abstract void onInput(String text);

    @Override
    public void input(String text) {
        // Posted so onInput runs on the render thread; an input of " abc " arrives as "abc".
        Gdx.app.postRunnable(() -> onInput(text.trim()));
    }

    @Override
    public void canceled() {
        // nothing was entered
    }
}
