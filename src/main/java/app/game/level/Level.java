/*
 * Wraps the registered game scene so MainGame can check, pause and resume it.
 */
package app.game.level;

import app.game.Flags;
import app.ui.screen.PuzzleInfo;

/**
 * The running game scene as MainGame pauses and resumes it.
 */
public class Level {

    private final PuzzleInfo scene;

    public Level(PuzzleInfo scene) {
        this.scene = scene;
    }

    /** Still the scene on the stage. */
    public boolean isRunning() {
        return scene.getStage() != null;
    }

    public void pause() {
        // Pausing only sets the global flag. Resuming instead goes to the scene's own onResume.
        Flags.paused = true;
    }

    public void resume() {
        scene.onResume();
    }
}
