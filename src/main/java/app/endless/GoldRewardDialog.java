/*
 * A modal popup that announces a gold reward. It plays a sound as soon as it is built, shows the
 * amount and a tip, and scales its panel in. Pressing the button shows a toast with the same
 * amount and removes the popup itself, leaving the scene beneath in place.
 */
package app.endless;

import app.ui.UiBuilder.UiFactory;

import app.game.Sounds;
import app.game.scene.BaseScene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

class GoldRewardDialog extends BaseScene {
    static  Color goldColor = Color.valueOf("fd6b29");
    static  Color tipColor = Color.valueOf("3f6085");

    int goldCount;
    Label goldLabel;


    /**
     * Holds only the amount; the whole layout is built in build().
     */
    public GoldRewardDialog (int goldCount) {
        this.goldCount = goldCount;
    }

    @Override
    public void build() {
        Sounds.playFile("chip_fly.mp3");

        UiFactory.bgImage("res/cy_com/get_bg.png").addTo(this).center().modal(true);
        Group group = UiFactory.lastGroup();

        UiFactory.image("res/cy_com/get_gold.png").addTo(group).top().offset(0,-14);
        UiFactory.bgImage("res/cy_com/icon_bg.png").addTo(group).center().offset(0,65);

        Group group2 = UiFactory.lastGroup();
        {
            UiFactory.image("res/cy_com/gold126.png").addTo(group2).center();
            String txt = "金币+"+goldCount;
            // For goldCount 3 this label reads 金币+3.
            UiFactory.label(txt,"res/font/fzltzch.ttf", 34).color(goldColor).addTo(group2).centerX().offset(0,-60);

            // Kept so the amount label can still be reached after build(); lastLabel() is read
            // right after that label is built.
            goldLabel = UiFactory.lastLabel();

            txt = "每接上3个成语都可以获得金币奖励";
            UiFactory.label(txt,"res/font/fzltzch.ttf", 28).color(tipColor).addTo(group2).centerX().offset(0,-112);
        }

        UiFactory.image("res/cy_com/get_ok_234.png").addTo(group).clickable().bottom().offset(0,45);
        UiFactory.onClick(this::onDone);

        // 动画
        Action action = Actions.scaleTo(1,1, 0.3f, Interpolation.swingOut);
        // The panel starts at half size and grows to full size in 0.3 s, overshooting slightly
        // through swingOut.
        UiFactory.select(group).scale(0.5f).act(action);
    }


    private void onDone() {
        Sounds.playClick();

        // goldCount 3 gives 获得3个金币, the same amount the popup showed.
        String txt = String.format("获得%d个金币",goldCount);
        navigator.toast(txt);

        // Removes only this dialog rather than navigating, so the screen underneath carries on.
        remove();
    }

}
