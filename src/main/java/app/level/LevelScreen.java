/*
 * Runs one idiom puzzle level: build loads the current level state, lays out the background, top
 * bar, side buttons and puzzle board, then plays the board's entry animation. Gold and the tip
 * button badge come from the session's progress objects, and refresh redraws them after every tip
 * purchase or grant. A win records progress, pushes the result scene after a delay and, when the
 * level earned a bonus, triggers the platform milestone. nextLevel either reloads for the
 * following level or shows the end screen, while getLevel and getWords report the loaded level's
 * number and idioms.
 */
package app.level;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.calvera.data.CalveraProgress;
import app.calvera.data.ChainRecord;
import app.calvera.ui.ItemRewardDialog;
import app.calvera.ui.CyDictionaryScene;
import app.calvera.ui.MenuScene;
import app.calvera.ui.GameListener;
import app.calvera.ui.CySuccessScene;
import app.ui.screen.ClickableItem;
import app.ui.screen.ScreenRouter;
import app.ui.screen.PuzzleInfo;
import app.ui.UiBuilder.UiFactory;
import app.ui.actor.ActorHelper;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.Panel;

import com.badlogic.gdx.C;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;

public class LevelScreen extends BaseScene implements ClickableItem, ScreenRouter, GameListener {
    PuzzleBoard board;
    IdiomLevel levelState;
    Label goldLabel;
    Group tipGroup;
    List<ChainRecord> pendingItems = new ArrayList<>();

    /**
     * Test shortcuts that change the static current level or trigger the win and reward paths
     * directly.
     */
    @Override
    public void addDebugActions() {
        this.navigator.addDebugAction("加载关卡:1", () -> IdiomLevel.setCurrentLevel(1));
        this.navigator.addDebugAction("加载关卡:800", () -> IdiomLevel.setCurrentLevel(800));
        this.navigator.addDebugAction("加载关卡:1385", () -> IdiomLevel.setCurrentLevel(1385));
        this.navigator.addDebugAction("加载关卡:3590", () -> IdiomLevel.setCurrentLevel(3599));
        this.navigator.addDebugAction("上一关", () -> this.prevLevel());
        this.navigator.addDebugAction("下一关", () -> this.debugNextLevel());
        this.navigator.addDebugAction("显示胜利", () -> this.showWin());
        this.navigator.addDebugAction("5关金币奖励", () -> this.rewardCoins());
    }

    /**
     * Steps the static level number back and relies on the navigator's reload to rebuild for it.
     */
    private void prevLevel() {
        IdiomLevel.currentLevel--;
        this.navigator.reload();
    }

    private void debugNextLevel() {
        IdiomLevel.currentLevel++;
        this.navigator.reload();
    }

    private void showWin() {
        this.playWin();
    }

    private void rewardCoins() {
        this.session.platform.onMilestone();
    }

    @Override
    public void build() {
        // Level state is loaded first because buildTopBar reads its level number.
        this.levelState = IdiomLevel.loadCurrent();
        UiFactory.builder.image("res/cy_tzjl/bg_tz.jpg").addTo(this).fill();
        this.buildTopBar();
        this.buildSideButtons();
        // The board is created after the side buttons, and refresh runs only once goldLabel and
        // tipGroup exist, since it writes to both.
        this.board = new PuzzleBoard(this);
        UiFactory.builder.wrap(this.board).addTo(this).center().offset(0, 10);
        this.refresh();
        // Touch is blocked for 1.3 seconds while the board's entry animation plays.
        ActorHelper.disableTouchTemporarily(this, 1.3f);
        this.board.animateIn();
        this.board.loadEntries();
        this.navigator.register(this);
        // Level 5 shows a one-time bonus: firstBonus is cleared and persisted before showBonus, so
        // later visits to level 5 skip it.
        if (this.levelState.levelNumber == 5) {
            CalveraProgress calvera = this.session.calveraProgress;
            if (calvera.firstBonus) {
                calvera.firstBonus = false;
                calvera.persist();
                this.session.platform.showBonus();
            }
        }
        this.session.platform.analytics.event("cytz");
    }

    private void buildTopBar() {
        UiFactory.builder.panel().addTo(this).size(this.getWidth(), 130).alignTop();
        Group topBar = UiFactory.builder.group();
        UiFactory.builder.image("res/cy_com/btn_menu.png").addTo(topBar).alignTopRight().offset(-20, -20);
        // Attaches the tap handler to the menu image just built.
        UiFactory.builder.clickable().onTap(() -> this.openMenu());
        UiFactory.builder.imageGroup("res/cy_com/gold_group.png").addTo(topBar).alignTopLeft().offset(20, -35);
        Group goldGroup = UiFactory.builder.group();
        UiFactory.builder.label("0", "res/font/fzltzch.ttf", 32).color("a03025").addTo(goldGroup)
                .center().offset(26, 0);
        this.goldLabel = UiFactory.builder.lastLabel();
        // Renders the level title; for example, level 12 gives 第12关.
        String lvlText = String.format("第%d关", this.levelState.levelNumber);
        UiFactory.builder.label(lvlText, "res/font/fzltzch.ttf", 40).color("a03025").addTo(topBar)
                .alignTop().offset(32, -45);
    }

    private void openMenu() {
        Sounds.playClick();
        this.navigator.push(new MenuScene(this));
    }

    private void buildSideButtons() {
        Panel buttons = new Panel(60, 2);
        UiFactory.builder.image("res/cy_com/btn_dict.png").addTo(buttons).clickable();
        UiFactory.builder.onTap(() -> this.openDict());
        UiFactory.builder.button("res/cy_com/btn_tips.png").addTo(buttons).clickable();
        UiFactory.builder.addListener(new ActorClickListener(() -> this.useTip()));
        // tipGroup is what refreshTipBadge clears and redraws on every refresh.
        this.tipGroup = UiFactory.builder.group();
        UiFactory.builder.image("res/cy_com/btn_freetips.png").addTo(buttons).clickable();
        UiFactory.builder.addListener(new ActorClickListener(2000) {
            // Callback run by the rewarded ad: grants two free tips, refreshes the badge and gold,
            // and shows a reward dialog.
            void applyTip() {
                LevelScreen.this.session.levelProgress.freeTips.add(2);
                LevelScreen.this.refresh();
                String text = "提示+2";
                LevelScreen.this.navigator.push(new ItemRewardDialog(text, "res/cy_com/icon_tip.png"));
            }

            @Override
            public void onClick(Actor ac) {
                LevelScreen.this.session.platform.ads.showRewarded(this::applyTip);
            }
        });
        if (C.review) {
            UiFactory.builder.hide();
        }
        UiFactory.builder.image("res/cy_com/btn_friend.png").addTo(buttons).clickable();
        UiFactory.builder.onTap(() -> this.openFriends());
        UiFactory.builder.wrap(buttons).pack().addTo(this).alignCenterX().y(5);
    }

    private void openDict() {
        Sounds.playClick();
        // pendingItems is handed to the dictionary scene; nothing in this class adds to it.
        this.navigator.push(new CyDictionaryScene(this.pendingItems));
    }

    // Uses a free tip first, otherwise pays for it with gold
    private void useTip() {
        // The board applies a tip only after a free tip or C.cytz_tip gold has been consumed, and
        // refresh then redraws the gold count and tip badge. With neither available, only a toast
        // is shown.
        if (this.session.levelProgress.freeTips.consume(1)) {
            this.board.useTip();
            this.refresh();
        } else if (this.session.calveraProgress.gold.consume(C.cytz_tip)) {
            this.board.useTip();
            this.refresh();
        } else {
            this.navigator.toast("金币不足");
        }
    }

    private void openFriends() {
        Sounds.playClick();
        this.session.platform.share("");
    }

    // Shows the number of free tips, or the gold price when none are left
    void refreshTipBadge(Group btn_tip) {
        // Clearing first keeps repeated refreshes from stacking badges on the tip button.
        btn_tip.clearChildren();
        if (this.session.levelProgress.freeTips.hasAny()) {
            UiFactory.builder.imageGroup("res/cy_com/red_dot.png")
                    .addTo(btn_tip)
                    .alignTopRight()
                    .offset(-2, 35);
            Group dot = UiFactory.builder.group();
            int num = this.session.levelProgress.freeTips.get();
            UiFactory.builder.label("" + num, "res/font/fzltzch.ttf", 22)
                    .color("fefefe")
                    .addTo(dot)
                    .center();
        } else {
            UiFactory.builder.imageGroup("res/cy_com/gold_xiao.png")
                    .addTo(btn_tip)
                    .alignTopLeft()
                    .offset(-14, 40);
            Group dot = UiFactory.builder.group();
            String cost_str = "" + C.cytz_tip;
            // The price label starts just past the coin icon's width.
            UiFactory.builder.label(cost_str, "res/font/fzltzch.ttf", 22)
                    .color("92fbd7")
                    .addTo(dot)
                    .alignLeft()
                    .offset(dot.getWidth() + 2, 2);
        }
    }

    @Override
    public void refresh() {
        this.goldLabel.setText(this.session.calveraProgress.gold.get());
        this.refreshTipBadge(this.tipGroup);
    }

    void playWin() {
        // Touch stays off from here on; the result scene is pushed after one second.
        ActorHelper.disableTouch(this);
        // recordLevel must run before hasBonus below, since it sets the bonusReady flag that
        // hasBonus reads.
        this.session.levelProgress.recordLevel();
        this.session.stats.recordWin();
        this.session.platform.ads.close();
        Action action = Actions.delay(1.0f, Actions.run(() -> this.openResult()));
        this.addAction(action);
        // With a bonus, the milestone reward fires at 1.6 seconds, after the result scene opens;
        // otherwise only the win sound plays.
        if (this.hasBonus()) {
            Action action2 = Actions.delay(1.6f, Actions.run(() -> this.finishWin()));
            this.addAction(action2);
        } else {
            Sounds.playFile("win2.mp3");
        }
    }

    private void openResult() {
        this.navigator.push(new CySuccessScene(this));
    }

    private void finishWin() {
        this.session.platform.onMilestone();
    }

    @Override
    public PuzzleInfo createLevelSelect() {
        return new LevelSelectScreen();
    }

    @Override
    public void nextLevel() {
        // advanceLevel returning false means there is no further level, so the end screen is shown
        // instead of reloading.
        boolean ok = IdiomLevel.advanceLevel();
        if (ok) {
            this.navigator.reload();
        } else {
            this.navigator.showEnd();
        }
    }

    @Override
    public int getLevel() {
        return this.levelState.levelNumber;
    }

    @Override
    public String[] getWords() {
        // Idiom texts in the level's chain order, one entry per chain.
        String[] cy_arr = new String[this.levelState.chains.size()];
        int i = 0;
        for (IdiomLevel.IdiomChain cy : this.levelState.chains) {
            cy_arr[i++] = cy.text;
        }
        return cy_arr;
    }

    public boolean hasBonus() {
        return this.session.levelProgress.bonusReady;
    }

}
