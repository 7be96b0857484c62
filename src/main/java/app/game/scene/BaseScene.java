/*
 * Base of the game's scenes and dialogs. The constructor takes the stage, navigator and session
 * from MainGame.instance, so a scene can be made only once MainGame's stage exists.
 */
package app.game.scene;

import app.game.GameStage;
import app.game.MainGame;
import app.game.Session;
import app.ui.screen.PuzzleInfo;

/**
 * A scene or dialog of the game, sized to the screen when made. The stage runs build() when it is
 * entered or pushed, and onResume() each time after that.
 */
public class BaseScene extends PuzzleInfo {

    public GameStage stage;
    public SceneNavigator navigator, director;
    public Session session;

    public BaseScene() {
        stage = MainGame.instance.stage;
        setSize(stage.getWidth(), stage.getHeight());
        // navigator and director hold the same object.
        navigator = director = SceneNavigator.of(stage);
        session = Session.get();
    }

    @Override
    public void entered() {
        super.entered();
        // Only a scene entered as the stage's own scene rebinds the back key through the
        // navigator. A scene shown as a window does not.
        if (stage.currentScene() == this) navigator.sceneEntered(this);
    }
}
