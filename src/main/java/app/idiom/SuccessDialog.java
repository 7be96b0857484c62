/*
 * A modal popup shown after a quiz level is solved. It displays the level's title and answer with
 * a back and a next button, and scales in from half size. Back returns to the main screen; next
 * advances QuizLevel and opens a fresh quiz screen, or the end screen when none remain.
 */
package app.idiom;

import app.ui.UiBuilder.UiFactory;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.calvera.ui.MainScreen;
import app.ui.actor.layout.Panel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class SuccessDialog extends BaseScene {
    static Color textColor = Color.valueOf("ad4807");
    QuizScreen scene;

    public SuccessDialog (QuizScreen scene) {
        this.scene = scene;
    }

    @Override
    public void build() {
        UiFactory.bgImage("res/cy_xhy/bg_success.png").addTo(this).center().modal(true);

        Group group = UiFactory.lastGroup();

        Panel panel = new Panel(70);
        UiFactory.image("res/cy_xhy/btn_back.png").addTo(panel).clickable();
        UiFactory.onClick(this::onBack);

        UiFactory.image("res/cy_xhy/btn_next.png").addTo(panel).clickable();
        UiFactory.onClick(this::onNext);

        UiFactory.select(panel).pack().addTo(group).bottom().offset(0,80);

        // Shows the solved riddle as title--answer, wrapped at 310 wide, in the middle above the buttons.
        String txt = scene.level.title +"--"+ scene.level.answer;
        UiFactory.label(txt,"res/font/fzltzch.ttf", 36).color(textColor).addTo(group).wrapWidth(310).center();

        // 动画
        Action action = Actions.scaleTo(1,1, 0.3f, Interpolation.swingOut);
        // The group starts at half size and reaches full size in 0.3 s with a swingOut overshoot.
        UiFactory.select(group).scale(0.5f).act(action);
    }

    private void onBack () {
        Sounds.playClick();

        navigator.replace(new MainScreen());
    }

    private void onNext () {
        Sounds.playClick();
        // The level is advanced before the new screen is built, so the replacement QuizScreen is
        // created after the change to QuizLevel.
        boolean remain = QuizLevel.advance(); // 下一关
        if(remain) {
            navigator.replace(new QuizScreen());
        } else {
            navigator.showEnd();
        }
    }

}
