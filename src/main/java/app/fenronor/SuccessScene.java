/*
 * Shows the level-complete screen: a coin counter, an animated level banner, share and rate
 * buttons that appear only when their URLs are set, home and next buttons, and a panel with the
 * poem's title, author, text and translation. Home replaces the current screen with MainScreen,
 * while next hands control back to the puzzle scene's nextLevel. On every fifth level a new record
 * schedules an interstitial ad; on other levels a tip says how many levels remain until the
 * reward.
 */
package app.fenronor;

import app.util.text.Splitter;
import app.ui.UiBuilder.UiFactory;
import app.ui.screen.ScreenRouter;
import app.calvera.ui.MainScreen;
import app.game.Sounds;
import app.game.scene.BaseScene;
import app.ui.actor.layout.Panel;
import app.ui.actor.layout.TextPadding;

import com.badlogic.gdx.C;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

/**
 * Result screen for a solved level. It keeps the puzzle scene to read the level number and new-record
 * state and to route to the next level.
 */
class SuccessScene extends BaseScene implements ScreenRouter {
    static Color darkColor = Color.valueOf("0c0b0b");
    static Color grayColor = Color.valueOf("5b5950");
    static Color lightGreenColor = Color.valueOf("9af9a3");

    Label coinLabel;

    FenronorLevel level;
    FenroNorScene fenroNorScene;

    public SuccessScene(FenronorLevel level, FenroNorScene fenroNorScene) {
        this.level = level;
        this.fenroNorScene = fenroNorScene;
    }

    @Override
    public void build() {
        UiFactory.backdrop().addTo(this).fill();

        buildHeader();
        buildButtons();
        buildTranslationPanel();
        // refresh must follow buildHeader because that is where coinLabel is created.
        refresh();

        session.platform.showBanner();
    }

    void buildHeader() {
        UiFactory.sprite("res/cy_com/gold_group.png").addTo(this).alignTopLeft().offset(20,-35);
        Group goldBox = UiFactory.group();
        UiFactory.label("0", "res/font/fzltzch.ttf", 32).colorHex("a03025").addTo(goldBox).alignCenter().offset(26,0);
        coinLabel = UiFactory.lastLabel();

        UiFactory.sprite("res/cy_com/success_banner.png").addTo(this).alignTop().offset(0,-160);
        Group successInfo = UiFactory.group();
        String levelNum = String.format("第%s关", level.number);
        UiFactory.label(levelNum,"res/font/fzltzch.ttf",38).colorHex("f2d8b0").addTo(successInfo).alignCenter().offset(0,5);

        TextPadding shareUI = new TextPadding(30);
        UiFactory.image("res/cy_com/btn_share.png").addTo(shareUI).clickable();
        UiFactory.onClick(() -> shareClicked());
        // An empty share URL removes the share button just added; the rate button below follows
        // the same rule with the store URL.
        if(Splitter.isEmpty(C.share_url)){
            UiFactory.removeLast();
        }

        UiFactory.image("res/cy_com/btn_rate.png").addTo(shareUI).clickable();
        UiFactory.onClick(() -> rateClicked());

        if(Splitter.isEmpty(C.store_url)){
            UiFactory.removeLast();
        }

        UiFactory.wrapActor(shareUI).pack().addTo(this).alignRightTop().offset(-30,-20);

        Action scaleOut = Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut);
        // The banner starts squeezed to zero width and swings out to full size over 0.5 s;
        // clipping hides its content while it is narrow.
        UiFactory.wrapActor(successInfo).setClip(true).scale(0,1).runAction(scaleOut);
    }

    private void shareClicked() {
        Sounds.playClick();
        session.platform.share("");
    }

    private void rateClicked() {
        Sounds.playClick();
        session.platform.rate();
    }

    void buildButtons() {
        Panel btnBox = new Panel(100);
        UiFactory.image("res/cy_com/success_btn_home.png").addTo(btnBox).clickable();
        UiFactory.onClick(() -> goHome());

        UiFactory.image("res/cy_com/success_btn_next.png").addTo(btnBox).clickable();
        Actor nextActor = UiFactory.lastActor();
        UiFactory.onClick(() -> goNext());

        UiFactory.wrapActor(btnBox).pack().addTo(this).alignCenterX().offset(0,40);

        Label tipLabel = null;
        // 每5关发放一次奖励
        int levelRemain = fenroNorScene.getLevel() % 5;
        if (levelRemain == 0) {
            if (fenroNorScene.isNewRecord()) {
                Action a = Actions.delay(0.6f, Actions.run(() -> showInterstitialAd()));
                addAction(a);
            }
        } else {
            String tipText = String.format("还差%d关可获奖励", 5 - levelRemain);
            UiFactory.label(tipText, "res/font/fzltzch.ttf", 28).setColor(lightGreenColor).addTo(this).alignWith(nextActor).offset(0,75);
            tipLabel = UiFactory.lastLabel();
        }
        Action moveToZero = Actions.moveBy(0, 200, 0.5f, Interpolation.swingOut);
        // The buttons start 200 px below their laid-out place and swing up into it.
        UiFactory.wrapActor(btnBox).offset(0,-200).runAction(moveToZero);

        if (tipLabel != null) {
            // The tip, when present, appears half a second later, once the buttons have arrived.
            Action fadeIn = Actions.delay(0.5f, Actions.fadeIn(0.5f));
            UiFactory.wrapActor(tipLabel).setAlpha(0).runAction(fadeIn);
        }
    }

    private void goHome() {
        Sounds.playClick();
        // replace rather than push, so this screen does not remain on the stack beneath the main
        // screen.
        navigator.replace(new MainScreen());
    }

    private void goNext() {
        Sounds.playClick();
        fenroNorScene.nextLevel();
    }

    private void showInterstitialAd() {
        session.platform.showInterstitial();
    }

    void buildTranslationPanel() {
        TextPadding box = new TextPadding(3, 1);

        String label = level.name + "\n" + level.author;
        UiFactory.label(label, "res/font/fzltzch.ttf", 28).setColor(darkColor).addTo(box);

        // Lines of the poem are stored separated by '|'; each becomes a line break, so "A|B" shows
        // as two lines.
        label = level.content.replaceAll("\\|", "\n");
        UiFactory.label(label, "res/font/fzltzch.ttf", 26).setColor(grayColor).addTo(box)
            .setWrapAlign(Align.left);

        UiFactory.spacer().setSize(600, 30).addTo(box);

        Group translationHeading = UiFactory.group();
        UiFactory.label("译文：", "res/font/fzltzch.ttf", 28).colorHex("c84245").addTo(translationHeading);

        label = level.translation;
        UiFactory.label(label, "res/font/fzltzch.ttf", 26).setColor(grayColor).setWrap(600,8).addTo(box);

        box.pack();
        // The background gets 140 px more than the text box to leave room for the title strip
        // above the text.
        float height = 140 + box.getHeight();

        Image whiteBG = UiFactory.picture("res/cy_com/box2.png").setSize(670,height).asImage();
        UiFactory.wrapImage(whiteBG).addTo(this).alignCenter().offset(0,-45);
        Group boxWrapper = UiFactory.group();
        UiFactory.sprite("res/cy_com/success_title_bg.png").addTo(boxWrapper).alignTop().offset(0,17);
        Group titleBg = UiFactory.group();
        UiFactory.image("res/cy_com/success_pass.png").addTo(titleBg).alignCenter();

        UiFactory.wrapActor(box).addTo(boxWrapper).alignCenterX().alignTo(titleBg,-7);

        Action moveToZero = Actions.moveBy(150, 0, 0.5f, Interpolation.swingOut);
        // The panel starts 150 px to the left and swings into place.
        UiFactory.wrapActor(boxWrapper).offset(-150,0).runAction(moveToZero);
    }

    @Override
    public void refresh() {
        coinLabel.setText(session.wallet.coins.text());
    }
}
