/*
 * Shows a full-screen background with a centred logo, built from its own textures and sized from
 * MainGame's stage. It frees the textures when the scene leaves the stage.
 */
package app.dialog;

import app.game.MainGame;
import app.ui.screen.PuzzleInfo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * The first picture, shown while the game sets itself up. It needs neither UiBuilder nor C, and
 * frees its textures when the first scene replaces it.
 */
public class SplashScene extends PuzzleInfo {

    private final Texture background = new Texture(Gdx.files.internal("res/cy_begin/cybg1.jpg"));
    private final Texture logo = new Texture(Gdx.files.internal("res/cy_begin/cy_logo.png"));

    public SplashScene() {
        Stage stage = MainGame.instance.stage;
        setSize(stage.getWidth(), stage.getHeight());
        Image bg = new Image(background);
        bg.setSize(getWidth(), getHeight());
        addActor(bg);
        Image image = new Image(logo);
        // The logo keeps its texture's own size and is centred on the scene.
        image.setPosition((getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2);
        addActor(image);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            background.dispose();
            logo.dispose();
        }
    }
}
