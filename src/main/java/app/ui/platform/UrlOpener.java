/*
 * Static helpers over Gdx.net, Gdx.graphics and key codes. The only state is the window-size flag,
 * which starts false, so the first toggleSize goes to the taller size.
 */
package app.ui.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/**
 * Opens web pages and switches the desktop window between two phone sizes.
 */
public class UrlOpener {

    private static boolean tall;

    public static void open(String url) {
        Gdx.net.openURI(url);
    }

    public static boolean isReady() {
        // False until a backend has set Gdx.net.
        return Gdx.net != null;
    }

    /** Switches the window between an iPhone 8 (375x667) and an iPhone X (375x812) screen. */
    public static void toggleSize() {
        tall = !tall;
        Gdx.graphics.setWindowedMode(375, tall ? 812 : 667);
    }

    public static boolean isBackKey(int keycode) {
        return keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE;
    }
}
