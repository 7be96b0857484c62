/*
 * Wraps one GameStage with scene and window navigation, toasts, debug buttons and the running game
 * scene. of() keeps a single navigator and makes a new one only when the stage changes, so every
 * scene of a stage shares it. BaseScene calls sceneEntered when a scene becomes the stage's scene.
 * Game scenes call register so MainGame can pause and resume them.
 */
package app.game.scene;

import app.calvera.ui.MainScreen;
import app.game.GameStage;
import app.game.MainGame;
import app.game.level.Level;
import app.ui.screen.PuzzleInfo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Navigation over one GameStage: replace-style calls enter a scene, push-style calls put a scene
 * or dialog on top as a window, back-style calls close the top window.
 */
public class SceneNavigator {

    private static SceneNavigator last;

    final GameStage stage;
    /** The game scene that registered itself last. */
    public PuzzleInfo current;

    SceneNavigator(GameStage stage) {
        this.stage = stage;
    }

    /** The one navigator of the stage. */
    static SceneNavigator of(GameStage stage) {
        // Compared by identity. A new GameStage replaces the navigator, and with it the old
        // current scene.
        if (last == null || last.stage != stage) last = new SceneNavigator(stage);
        return last;
    }

    /** A scene was entered as the stage's scene: the home screen quits on back, other scenes ask to go home. */
    void sceneEntered(BaseScene scene) {
        if (scene instanceof MainScreen) {
            // The home screen binds back without a dialog and also gets the debug input. Every
            // other scene gets the normal back binding.
            stage.bindBackKeyNoDialog(scene);
            stage.bindDebugInput(scene);
        } else {
            stage.bindBackKey(scene);
        }
    }

    // replace-style

    public void replace(PuzzleInfo scene) {
        stage.enterScene(scene);
    }

    // push-style

    public void push(Group window) {
        stage.enterWindow(window);
    }

    // back-style

    /** Closes the top window; with none open, goes to the home screen. */
    public void back() {
        // closeWindow returning false means no window was open, so a fresh home screen is entered
        // instead.
        if (!stage.closeWindow()) stage.enterScene(new MainScreen());
    }

    /** Closes the top window if there is one. */
    public void closeDialog() {
        stage.closeWindow();
    }

    // reload-style

    public void reload() {
        stage.reload();
    }

    // the running game scene

    /** Remembers the running game scene, also as the level that MainGame pauses and resumes. */
    public void register(PuzzleInfo scene) {
        current = scene;
        // Replaces MainGame's levels.current, so the previous scene is no longer paused or
        // resumed.
        MainGame.instance.levels.current = new Level(scene);
    }

    // debug buttons

    public void addDebugAction(String label, Runnable action) {
        stage.addButton(label, action);
    }

    // messages

    public void toast(String text) {
        stage.showToast(text);
    }

    public void showEnd() {
        stage.onAllLevelsCleared();
    }

    /** Moves an actor placed at the top of the screen down by the display's top safe inset (notch). */
    public void adjustTop(Actor actor) {
        // Converts the inset from back-buffer pixels to stage units. For example, an 88-pixel
        // inset with a 2560-pixel back buffer and a 1280-high stage moves the actor down 44.
        float inset = Gdx.graphics.getSafeInsetTop() * stage.getHeight() / Gdx.graphics.getBackBufferHeight();
        actor.moveBy(0, -inset);
    }
}
