/*
 * Runs one puzzle level on screen. build loads the current PuzzleLevel, lays out the background,
 * top bar, bottom buttons, banner slots and BoardView, animates them in and fills the coin and tip
 * counts. Tips are paid from free tips first and coins second. onWin records progress through the
 * shared session before scheduling the success dialog. BannerPanel writes text into the banner
 * slots one at a time, and the debug actions change the level number or grant items.
 */
package app.board;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.calvera.ui.CyDictionaryScene;
import app.calvera.ui.CySuccessScene;
import app.calvera.ui.GameListener;
import app.calvera.ui.ItemRewardDialog;
import app.calvera.ui.MenuScene;
import app.ui.actor.ActorHelper;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.Panel;

import app.calvera.data.ChainRecord;
import app.ui.UiBuilder;
import app.ui.screen.ClickableItem;
import app.ui.screen.PuzzleInfo;
import app.ui.screen.ScreenRouter;

import com.badlogic.gdx.C;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 字谜游戏的主界面，
 * 包括顶部菜单栏、底部按钮栏、中央游戏区域。
 */
public class PuzzleScreen extends BaseScene implements ClickableItem, ScreenRouter, GameListener {

    /**
     * Text color of every banner label written by BannerPanel.
     */
    static Color colorCream = Color.valueOf("fedfaf");
    //当前正在解谜的关卡
    PuzzleLevel level;
    //屏幕中央的选字区域
    BoardView board;
    //所有正确谜底的列表
    List<ChainRecord> foundChains = new ArrayList<>();
    //底部提示按钮上运行的金币或提示数，
    Group tipGroup;
    //顶部显示的金币数
    Label coinLabel;
    //顶部要显示的字谜选项
    Table bannerTable;

    /**
     * Tracks which banner cell the next text goes into; created in buildBanners over the banner
     * table.
     */
    BannerPanel bannerPanel;

    @Override
    public void addDebugActions() {
        navigator.addDebugAction("显示文字", this::debugShowText);
        navigator.addDebugAction("给点金币和提示", this::debugGiveItems);
        navigator.addDebugAction("直接胜利", this::debugWin);
        navigator.addDebugAction("选择关卡", this::debugSelectLevel);
        navigator.addDebugAction("上一关", this::previousLevel);
        navigator.addDebugAction("下一关", this::debugNextLevel);
        navigator.addDebugAction("加载关卡1", () -> PuzzleLevel.setCurrent(1));
        navigator.addDebugAction("加载关卡10", () -> PuzzleLevel.setCurrent(10));
        navigator.addDebugAction("加载关卡80", () -> PuzzleLevel.setCurrent(80));
        navigator.addDebugAction("加载关卡800", () -> PuzzleLevel.setCurrent(800));
    }

    private void debugShowText() {
        bannerPanel.setBannerText("恭喜发财");
    }

    private void debugGiveItems() {
        session.progressPrefs.freeTips.add(2);
        session.wallet.coins.add(180);
    }

    private void debugWin() {
        onWin();
    }

    private void debugSelectLevel() {
        navigator.push(new LevelSelectScreen());
    }

    private void previousLevel() {
        // The level number changes first so the reload that follows starts from the new value.
        PuzzleLevel.currentLevel--;
        navigator.reload();
    }

    private void debugNextLevel() {
        PuzzleLevel.currentLevel++;
        navigator.reload();
    }

    /**
     * level must be loaded first, because the top bar shows its number and the banners and board
     * depend on it. The entrance animation needs the board and banners built. refresh needs
     * coinLabel and tipGroup.
     */
    @Override
    public void build() {
        level = PuzzleLevel.current();
        //游戏背景
        UiBuilder.factory.image("res/cy_fkxc/fkxc_bg.jpg").addTo(this).fill();
        //顶部按钮
        buildTopButtons();
        //底部按钮
        buildBottomButtons();
        //上方的字谜选项
        buildBanners();
        //进入动画
        playEntranceAnimation();
        //刷新金币和提示
        refresh();
        navigator.register(this);
        session.platform.analytics.event("cyfk");
    }

    void buildBanners() {
        //可以列的字谜的行列
        int rows = level.bannerRows;
        int cols = level.bannerColumns;
        //生成字谜列表
        Table core = new Table();
        // Spacing depends on the grid shape: 2 columns get 100 between banners, any other count
        // 50; 2 rows get 40 below each row, otherwise 10.
        if (cols == 2) {
            core.defaults().spaceRight(100);
        } else {
            core.defaults().spaceRight(50);
        }
        if (rows == 2) {
            core.defaults().spaceBottom(40);
        } else {
            core.defaults().spaceBottom(10);
        }
        bannerPanel = new BannerPanel(core);
        int count = 0;
        // Cells are added row by row, and the inner loop stops at the cell that makes count equal
        // idioms.length; the table's children are thus in the order BannerPanel's slot index
        // walks.
        for (int row = 0; row < rows; row++) {
            core.row();
            for (int col = 0; col < cols; col++) {
                UiBuilder.factory.imageGroup("res/cy_fkxc/banner2.png").addToTable(core).transform(true);
                count++;
                if (count == level.idioms.length) break;
            }
        }
        // pack sets core's size from its cells before it is positioned.
        core.pack();
        UiBuilder.factory.wrap(core).addTo(this).alignCenterX().yAlign(1110, 2);

        bannerTable = core;

        //选字区域
        board = new BoardView(this);
        //居中
        UiBuilder.factory.wrap(board).addTo(this).alignCenterX().y(205);
        //底部框
        UiBuilder.factory.image("res/cy_fkxc/frame_bottom.png").addTo(this).zIndex(1).below(board).alignCenterX().offset(0, -43);

        board.placeAll();
    }

    void playEntranceAnimation() {
        // Every board child is cast to Block, so the board must hold only Block actors. Rows 0 and
        // 1 start after 0.2 to 0.5 s; row r from 2 up waits between 0.1r and 0.2r s, so row 5
        // starts after 0.5 to 1.0 s. Each block then grows from scale 0 to 1 over 0.4 s.
        for (Actor actor : board.getChildren()) {
            Block block = (Block) actor;
            float delay;
            if (block.row < 2) {
                delay = MathUtils.random(0.3f) + 0.2f;
            } else {
                delay = MathUtils.random(block.row * 0.1f) + block.row * 0.1f;
            }
            Action action = Actions.delay(delay,
                    Actions.scaleTo(1, 1, 0.4f, Interpolation.sineOut));
            UiBuilder.factory.wrap(actor).scale(0).action(action);
        }
        // Banner cells start at scale 0 and grow back to full size over 0.3 s with no delay.
        for (Actor actor : bannerTable.getChildren()) {
            UiBuilder.factory.wrap(actor).scale(0);
            Action action = Actions.scaleTo(1, 1, 0.3f, Interpolation.sineOut);
            UiBuilder.factory.action(action);
        }
        ActorHelper.disableTouchTemporarily(this, 1);
    }

    private void buildTopButtons() {
        //菜单按钮
        UiBuilder.factory.image("res/cy_com/btn_menu.png").addTo(this).alignTopRight().offset(-20, -20).clickable();
        UiBuilder.factory.onClick(this::openMenu);
        //金币条
        UiBuilder.factory.imageGroup("res/cy_com/gold_group.png").addTo(this).alignTopLeft().offset(20, -35);
        // The coin label sits inside the gold bar group and shows 0 until refresh sets it.
        Group node = UiBuilder.factory.lastGroup();
        UiBuilder.factory.label("0", "res/font/fzltzch.ttf", 32).colorHex("a03025").addTo(node).alignCenter().offset(20, 0);
        coinLabel = UiBuilder.factory.lastLabel();
        //顶部关卡号
        String s = String.format("第%s关", level.number);
        UiBuilder.factory.label(s, "res/font/fzltzch.ttf", 40).colorHex("a03025").addTo(this).alignTop().offset(32, -45);
    }

    private void openMenu() {
        Sounds.playClick();
        navigator.push(new MenuScene(this));
    }

    private void buildBottomButtons() {
        Panel buttons = new Panel(60, 2);
        //词典
        UiBuilder.factory.image("res/cy_com/btn_dict.png").addTo(buttons).clickable();
        UiBuilder.factory.onClick(this::openDictionary);

        //提示
        UiBuilder.factory.buttonGroup("res/cy_com/btn_tips.png").addTo(buttons).clickable();
        UiBuilder.factory.listener(new ActorClickListener(this::useTip));
        tipGroup = UiBuilder.factory.lastGroup();

        //免费提示
        UiBuilder.factory.image("res/cy_com/btn_freetips.png").addTo(buttons).clickable();
        if (C.review) {
            UiBuilder.factory.hide();
        }
        // The click only shows a rewarded ad with trigger as its callback, so the two free tips,
        // the refreshed badge and the reward dialog come through that callback alone.
        UiBuilder.factory.listener(new ActorClickListener(2000) {
            void trigger() {
                //直接给两个提示
                session.progressPrefs.freeTips.add(2);
                refresh();
                String text = "提示+2";
                navigator.push(new ItemRewardDialog(text, "res/cy_com/icon_tip.png"));
            }

            @Override
            public void onClick(Actor target) {
                session.platform.ads.showRewarded(this::trigger);
            }
        });

        //好友
        UiBuilder.factory.image("res/cy_com/btn_friend.png").addTo(buttons).clickable();
        UiBuilder.factory.onClick(this::openFriends);

        UiBuilder.factory.wrap(buttons).pack().addTo(this).alignCenterX().y(5);
    }

    private void openDictionary() {
        Sounds.playClick();
        navigator.push(new CyDictionaryScene(foundChains, true));
    }

    private void useTip() {
        // Tips stop once foundChains has as many entries as level.segments, and while
        // board.pendingChain is set. A free tip is used if one can be consumed, otherwise
        // C.cyfk_tip coins. The hint and refresh happen only after one of these consumes succeeds.
        if (foundChains.size() == level.segments.size()) {
            return;
        }
        if (board.pendingChain != null) return;
        if (session.progressPrefs.freeTips.consume(1)) {
            board.findHint();
            refresh();
        } else if (session.wallet.coins.consume(C.cyfk_tip)) {
            board.findHint();
            refresh();
        } else {
            navigator.toast("金币不足");
        }
    }

    private void openFriends() {
        Sounds.playClick();
        session.platform.share("");
    }

    /**
     * Rebuilds the tip button's corner badge. With free tips left it shows a red dot holding their
     * count; otherwise it shows a coin icon with the coin cost C.cyfk_tip placed its width plus 2
     * to the right.
     */
    void updateTipBadge(Group btn_tip) {
        // Clearing first keeps repeated refreshes from stacking badges.
        btn_tip.clearChildren();
        if (session.progressPrefs.freeTips.hasAny()) {
            UiBuilder.factory.imageGroup("res/cy_com/red_dot.png")
                    .addTo(btn_tip).alignRightTop().offset(-2, 35);
            Group dot = UiBuilder.factory.lastGroup();
            int num = session.progressPrefs.freeTips.get();
            UiBuilder.factory.label("" + num, "res/font/fzltzch.ttf", 22)
                    .colorHex("fefefe")
                    .addTo(dot).alignCenter();
        } else {
            UiBuilder.factory.imageGroup("res/cy_com/gold_xiao.png")
                    .addTo(btn_tip)
                    .alignLeftTop().offset(-14, 40);
            Group dot = UiBuilder.factory.lastGroup();
            UiBuilder.factory.label("" + C.cyfk_tip, "res/font/fzltzch.ttf", 22)
                    .colorHex("92fbd7")
                    .addTo(dot).alignLeft().offset(dot.getWidth() + 2, 2);
        }
    }

    /**
     * Called from build, useTip and the free-tip reward so the coin text and tip badge follow the
     * session values.
     */
    @Override
    public void refresh() {
        //金币
        coinLabel.setText(session.wallet.coins.text());
        //提示按钮角标
        updateTipBadge(tipGroup);
    }

    /**
     * recordLevel must run before isNewBest because it sets newBest. The win dialog opens after 1.2 s.
     * A new best on a multiple-of-five level also triggers onMilestone at 1.6 s. Otherwise the win
     * sound plays at once.
     */
    void onWin() {
        // Touch is disabled before progress is recorded and stays off on this screen while the
        // delayed dialog is pending.
        ActorHelper.disableTouch(this);
        //记录关卡进度
        session.progressPrefs.recordLevel();
        session.stats.recordWin();
        session.platform.ads.showInterstitial();
        Action action = Actions.delay(1.2f, Actions.run(this::showWinDialog));
        addAction(action);
        //五的倍数关创下新纪录时
        if (isNewBest()) {
            action = Actions.delay(1.6f, Actions.run(this::onWinEnd));
            addAction(action);
        } else {
            Sounds.playFile("win2.mp3");
        }
    }

    private void showWinDialog() {
        //显示胜利信息的对话框
        navigator.push(new CySuccessScene(this));
    }

    private void onWinEnd() {
        session.platform.onMilestone();
    }

    @Override
    public PuzzleInfo createLevelSelect() {
        return new LevelSelectScreen();
    }

    @Override
    public void nextLevel() {
        // advance reports whether another level exists; on false the end screen is shown instead
        // of reloading.
        boolean ok = PuzzleLevel.advance();
        if (ok) navigator.reload();
        else navigator.showEnd();
    }

    @Override
    public String[] getWords() {
        // Returns the level's own array, so changes made by a caller reach the level.
        return level.idioms;
    }

    @Override
    public int getLevel() {
        return level.number;
    }

    /**
     * Reads the flag recordLevel sets during onWin, so it only means something after a win.
     */
    public boolean isNewBest() {
        return session.progressPrefs.newBest;
    }

    /**
     * slot indexes the banner table's children, and only advance moves it, so every call between
     * advances works on the same cell. slot must stay below the number of banner cells, since
     * getChild indexes the children directly.
     */
    static class BannerPanel {
        Table table;
        int slot = 0;

        public BannerPanel(Table table) {
            this.table = table;
        }

        Label setBannerText(String s) {
            // Replaces whatever the cell holds with the filled banner image and a centred cream
            // label, then returns that label.
            Group box = (Group) table.getChild(slot);
            box.clearChildren();
            UiBuilder.factory.image("res/cy_fkxc/banner1.png").addTo(box);
            UiBuilder.factory.label(s, "res/font/fzltzch.ttf", 32).addTo(box).color(colorCream).alignCenter();
            return UiBuilder.factory.lastLabel();
        }

        /**
         * Lays the filled banner over the box's children and enables transform so the scale
         * actions show: shrink to 0.9, swell to 1.05, settle at 1, 0.1 s per step.
         */
        void animateBanner(Group box) {
            UiBuilder.factory.image("res/cy_fkxc/banner1.png").addTo(box).zIndex(1);
            box.setTransform(true);
            Action action = Actions.sequence(
                    Actions.scaleTo(0.9f, 0.9f, 0.1f),
                    Actions.scaleTo(1.05f, 1.05f, 0.1f),
                    Actions.scaleTo(1, 1, 0.1f));
            box.addAction(action);
        }

        void advance() {
            slot++;
        }

        /**
         * Adds another label to the current cell without clearing it, so text can build up over an
         * earlier setBannerText.
         */
        Label appendBannerText(String s) {
            Group box = (Group) table.getChild(slot);
            UiBuilder.factory.label(s, "res/font/fzltzch.ttf", 32).addTo(box).color(colorCream).alignCenter();
            return UiBuilder.factory.lastLabel();
        }
    }
}
