/*
 * Shows the win dialog over the puzzle: the answer from the PuzzleScene's state, an explanation
 * line only when state.hint has text, and back and next buttons. Next calls Riddle.advanceLevel()
 * and opens a new PuzzleScene when it returns true, or reloads when it returns false.
 */
package app.level3;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.calvera.ui.MainScreen;
import app.util.text.Splitter;
import app.ui.UiBuilder;
import app.ui.actor.layout.Panel;
import app.ui.actor.layout.TextPadding;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class SuccessDialog extends BaseScene {
    static Color accentColor = Color.valueOf("ad4807");
    /**
     * Puzzle whose state supplies the answer and hint; it is read only in build().
     */
    PuzzleScene scene;

    public SuccessDialog(PuzzleScene scene) {
        this.scene = scene;
    }

    @Override
    public void build() {
        UiBuilder.ui.frame("res/cy_xhy/bg_success.png")
                .addTo(this)
                .center().touchable(true);

        Group box = UiBuilder.ui.group();
        Panel buttonRow = new Panel(70);
        UiBuilder.ui.image("res/cy_xhy/btn_back.png").addTo(buttonRow).clickable();
        UiBuilder.ui.onClick(this::goHome);
        UiBuilder.ui.image("res/cy_xhy/btn_next.png").addTo(buttonRow).clickable();
        UiBuilder.ui.onClick(this::goNext);
        UiBuilder.ui.wrap(buttonRow).fitContent().addTo(box)
                .bottom().offset(0, 80);

        // Answer and optional explanation stack in one padded box placed 310 above the box's
        // bottom.
        TextPadding textBox = new TextPadding(10, 1);

        String s = "答案：" + scene.state.answer;

        UiBuilder.ui.label(s, "res/font/fzltzch.ttf", 36)
                .addTo(textBox).color(accentColor);
        // The explanation is added only when the hint has text, and it wraps at a width of 500.
        if (Splitter.hasText(scene.state.hint)) {
            s = "解释：" + scene.state.hint;
            UiBuilder.ui.label(s, "res/font/fzltzch.ttf", 32)
                    .addTo(textBox).color(accentColor).lineWrap(500, 1);
        }

        UiBuilder.ui.wrap(textBox).fitContent()
                .addTo(box).bottomCenter().bottomMargin(310);

        // The box starts at half size and scales to full size over 0.3 s with a swing-out
        // curve.
        Action action = Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut);
        // The whole box, buttons included, starts at half size before the animation runs.
        UiBuilder.ui.wrap(box).scale(0.5f).runAction(action);
    }

    private void goHome() {
        Sounds.playClick();
        navigator.replace(new MainScreen());
    }

    private void goNext() {
        Sounds.playClick();
        if (Riddle.advanceLevel()) {
            navigator.replace(new PuzzleScene());
        } else {
            navigator.reload();
        }
    }
}
