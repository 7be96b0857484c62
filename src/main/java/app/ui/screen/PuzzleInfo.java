/*
 * A Group with two hooks driven by entered(). A built flag makes build run on the first call only,
 * while onResume runs on every call, always after build.
 */
package app.ui.screen;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A scene or window that the stage enters. The stage calls entered() once it has added it, so the
 * build hook runs with a parent, once per instance, and onResume runs on every entry.
 */
public class PuzzleInfo extends Group {

    private boolean built;

    public void entered() {
        if (!built) {
            built = true;
            build();
        }
        onResume();
    }

    /** Builds the content; runs once, when first entered or pushed. */
    public void build() {
    }

    /** Runs each time the scene is entered or pushed, after build. */
    public void onResume() {
    }
}
