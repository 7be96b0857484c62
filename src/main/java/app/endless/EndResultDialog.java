/*
 * Builds the endless mode's results screen. It shows a background group with a back button and a
 * dictionary button, plus a banner with the number of solved idioms and the coins earned, and
 * slides the group in. The figures are read from the IdiomGameScreen passed to the constructor
 * when build() runs. Back goes to the main screen, and the dictionary lists the solved idioms on
 * top of this screen.
 */
package app.endless;

import app.ui.UiBuilder.UiFactory;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.calvera.ui.MainScreen;
import app.calvera.ui.CyDictionaryScene;
import app.ui.actor.layout.Panel;
import app.ui.UiBuilder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

class EndResultDialog extends BaseScene {
    static Color whiteColor = Color.valueOf("fcfcfc");
    IdiomGameScreen scene;

    public EndResultDialog (IdiomGameScreen scene) {
        this.scene = scene;
    }

    @Override
    public void build() {
        UiFactory.bgImage("res/cy_wujin/end_bg.png").addTo(this).center();

        // Read right after the background is added, so the panel and banner below go into that
        // group and slide in with it.
        Group group = UiFactory.lastGroup();

        Panel panel = new Panel(70);

        UiFactory.image("res/cy_wujin/end_back.png").addTo(panel).clickable();
        UiFactory.onClick(this::onHome);

        UiFactory.image("res/cy_wujin/level_cy.png").addTo(panel).clickable();
        UiFactory.onClick(this::openDictionary);

        UiFactory.select(panel).pack().addTo(group).bottom().offset(0,65);

        UiFactory.bgImage("res/cy_wujin/t_result.png").addTo(group).pos(355,170);

        {
            Group score = UiFactory.lastGroup();
            String txt ="" + scene.solvedItems.size();
            UiFactory.label(txt,"res/font/fzltzch.ttf", 32).color(whiteColor).addTo(score).pos(166,38);

            txt =""+scene.coins;
            UiFactory.label(txt,"res/font/fzltzch.ttf", 32).color(whiteColor).addTo(score).pos(166,-3);
        }

        // The group starts one screen width to the left, waits 0.5 s, then slides right by the
        // same width in 0.5 s and ends at its laid-out place.
        Action action = Actions.delay(0.5F,  Actions.moveBy(UiBuilder.screenWidth,0, 0.5f, Interpolation.swingOut));
        UiFactory.select(group).offset(-UiBuilder.screenWidth,0).act(action);
    }


    private void onHome() {
        Sounds.playClick();
        // Home uses replace, while the dictionary below uses push.
        navigator.replace(new MainScreen());
    }

    private void openDictionary () {
        Sounds.playClick();

        navigator.push(new CyDictionaryScene(scene.solvedItems, true));
    }

}
