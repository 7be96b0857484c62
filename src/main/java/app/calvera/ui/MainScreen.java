/*
 * Builds the home screen: background, logo, link buttons, a sound toggle, a bottom bar with the
 * dictionary entry and side bar, and a two-column grid of game buttons that slide in from the
 * sides. Each game button stores its image file name as its user object; a click passes that name
 * to openGame, which starts the matching session game state where there is one and replaces this
 * scene with that game's screen. The C.review and C.screenshot flags hide parts of the top area,
 * and C.review also shortens the game list.
 */
package app.calvera.ui;

import app.board.PuzzleScreen;
import app.daily.DailyTaskScreen;
import app.solbetec.SolbetecScene;
import app.endless.IdiomGameScreen;
import app.game.Sounds;
import app.game.scene.BaseScene;
import app.idiom.QuizScreen;
import app.level.LevelScreen;
import app.level3.PuzzleScene;
import app.fenronor.FenroNorScene;
import app.ui.UiBuilder;
import app.ui.actor.layout.TextPadding;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.listener.CheckListener;
import app.ui.screen.ClickableItem;
import app.ui.platform.UrlOpener;

import com.badlogic.gdx.C;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Arrays;

/**
 * 成语游戏主界面
 * 游戏选择首页
 */
public class MainScreen extends BaseScene implements ClickableItem {

    /**
     * Assigned only in buildTopButtons, so the debug button that clears online rewards works only
     * after build has run.
     */
    SideBarPanel sideBar;

    /**
     * Registers named actions with navigator; each lambda calls one of the helpers below.
     */
    @Override
    public void addDebugActions() {
        // 调试按钮
        navigator.addDebugAction("SDKScene", () -> openSdkScene());

        navigator.addDebugAction("每5关金币", () -> grantLevelReward());

        navigator.addDebugAction("清空在线奖励", () -> clearOnlineRewards());

        navigator.addDebugAction("查看在线", () -> {
            // Shows the static SideBarPanel.onlineRewards array as text in a toast.
            String displayText = Arrays.toString(SideBarPanel.onlineRewards);
            UiBuilder.toast.show(displayText);
        });

        navigator.addDebugAction("设置金币500", () -> setCoins500());

        navigator.addDebugAction("丢弃服务器配置", () -> clearCacheAndConfig());
    }

    private void openSdkScene() {
        navigator.replace(new DailyTaskScreen());
    }

    private void grantLevelReward() {
        session.levelReward.grant();
    }

    private void clearOnlineRewards() {
        sideBar.clearRewards();
    }

    private void setCoins500() {
        session.wallet.coins.set(500);
    }

    private void clearCacheAndConfig() {
        // Saves right after clearing, so the emptied storage is what persists.
        session.storage.clear();
        session.storage.save();
        UiBuilder.toast("清理干净了。");
    }

    @Override
    public void build() {
        UiBuilder.UiFactory.image("res/cy_begin/cybg1.jpg")
                .addTo(this)
                .fillParent();

        UiBuilder.UiFactory.image("res/cy_begin/cy_logo.png")
                .addTo(this)
                .topCenter()
                .offset(0, -30);

        buildTopButtons();
        buildGameButtons();

        navigator.register(this);
    }

    void buildTopButtons() {
        // 大厅器件部分
        TextPadding linkColumn = new TextPadding(20);
        // 用户协议、隐私政策、反馈
        {
            // Each link image gets its handler from the next clickable() call, which acts on the
            // image just added.
            UiBuilder.UiFactory.image("res/cy_begin/t_ua.png").addTo(linkColumn);
            UiBuilder.UiFactory.clickable()
                    .onClick((() -> {
                        Sounds.playClick();
                        UrlOpener.open(C.ua_url);
                    }));

            UiBuilder.UiFactory.image("res/cy_begin/t_pp.png").addTo(linkColumn);
            UiBuilder.UiFactory.clickable()
                    .onClick((() -> {
                        Sounds.playClick();
                        UrlOpener.open(C.pp_url);
                    }));

            UiBuilder.UiFactory.image("res/cy_begin/t_fb.png").addTo(linkColumn);
            UiBuilder.UiFactory.clickable()
                    .onClick((() -> {
                        Sounds.playClick();
                        // The feedback link appends C.game_channel_version as the app query
                        // parameter.
                        UrlOpener.open(C.fd_url +
                                "?app=" + C.game_channel_version);
                    }));

            // 放在左上角
            UiBuilder.UiFactory.with(linkColumn)
                    .pack()
                    .addTo(this)
                    .topLeft().offset(10, -20);
        }
        // Follows with(linkColumn), so it hides the whole group of link buttons.
        if (C.screenshot) {
            UiBuilder.UiFactory.hide();
        }


        // 右上角 声音控制按钮
        {
            UiBuilder.UiFactory.toggleButton("res/cy_begin/btn_sound1.png",
                            "res/cy_begin/btn_sound2.png")
                    .addTo(this).topRight().offset(-10, -20);
        }
        // Hides the sound toggle built just above when in screenshot mode.
        if (C.screenshot) {
            UiBuilder.UiFactory.hide();
        }
        // 静音控制
        {
            UiBuilder.UiFactory.clickable()
                    .addListener(new CheckListener() {
                        @Override
                        public void onCheckChanged(Button button, boolean isChecked) {
                            // Checked means muted, so audio is enabled only when the button is
                            // unchecked; saving keeps the choice.
                            UiBuilder.audio.setEnabled(!isChecked);
                            Sounds.playClick();
                            session.storage.save();
                        }
                    });
            // The initial checked state mirrors the current audio setting, so the toggle starts in
            // step with it.
            UiBuilder.UiFactory.getButton()
                    .setChecked(!UiBuilder.audio.isEnabled());
        }

        // Bottom bar 120 high and 5 above the screen bottom; dicView picks up this group.
        UiBuilder.UiFactory.newGroup()
                .size(getWidth(), 120)
                .addTo(this)
                .bottom(5f);

        // 词典按钮
        Group dicView = UiBuilder.UiFactory.getGroup();
        UiBuilder.UiFactory.image("res/cy_begin/btn_cycd.png")
                .addTo(dicView)
                .topLeft()
                .offset(30, 0);

        UiBuilder.UiFactory.clickable()
                .onClick((() -> openDictionary()));

        // 侧边栏
        sideBar = new SideBarPanel(this);
        UiBuilder.UiFactory.with(sideBar)
                .addTo(dicView)
                .topRight()
                .offset(-30, 0);

        // 审核或截图时隐藏侧边栏
        if (C.review || C.screenshot) {
            // hide acts on sideBar, the last actor passed to with, so the dictionary button stays
            // visible in review and screenshot builds.
            UiBuilder.UiFactory.hide();
        }
    }

    private void openDictionary() {
        Sounds.playClick();
        navigator.push(new CalveraListScreen());
    }

    void buildGameButtons() {
        boolean right = false;
        String[] gameConfigs = new String[]{
                // 图片
                "g_cytzjl.png",
                "g_cyfkxc.png",
                "g_cyxxx.png",
                "g_cydc.png",
                "g_sctk.png",
                "g_cywjjl.png",
                "g_xhy.png",
                "g_njjzw.png",
        };
        if (C.review) {
            // The review list has six games in a different order, without g_xhy and g_njjzw.
            gameConfigs = new String[]{
                    // 图片
                    "g_cytzjl.png",
                    "g_cyxxx.png",
                    "g_cydc.png",
                    "g_sctk.png",
                    "g_cyfkxc.png",
                    "g_cywjjl.png"
            };
        }
        // 表示游戏选择按钮
        Table itemTable = new Table();
        itemTable.defaults()
                .spaceRight(55)
                .spaceBottom(30);

        for (int i = 0; i < gameConfigs.length; i++) {
            String fileName = gameConfigs[i];

            UiBuilder.UiFactory.image("res/cy_begin/" + fileName)
                    .addToTable(itemTable)
                    .pressable();

            // Stores the file name on the button; the listener reads it back, so the same handler
            // body serves every game.
            UiBuilder.UiFactory.userObject(fileName)
                    .addListener(new ActorClickListener() {
                        @Override
                        public void onClick(Actor actor) {
                            Sounds.playClick();
                            String fileName = (String) actor.getUserObject();
                            openGame(fileName);
                        }
                    });

            // Ends a row after each odd index, giving two columns: eight games make four rows.
            if (i % 2 == 1) {
                itemTable.row();
            }
        }

        UiBuilder.UiFactory.with(itemTable)
                .pack()
                .addTo(this)
                .center()
                .offset(0, -100);

        // 进场动画
        int count = 0;
        float time = 0.5f;
        // Children follow cell order, so even counts are the left column and odd counts the right.
        for (Actor actor : itemTable.getChildren()) {
            right = count % 2 != 0;
            // Even counts start one screen width to the left and odd counts one to the right.
            // moveBy(-x) brings each button back to its laid-out spot over 0.5 s with circleOut
            // easing, starting count × 0.05 s late. For example, the fourth button (count 3)
            // starts at +screenWidth and moves after 0.15 s.
            float x = UiBuilder.screenWidth;
            if (right == false) {
                x = -x;
            }

            Action moveAction = Actions.moveBy(-x, 0, time, Interpolation.circleOut);
            Action delayAction = Actions.delay(count * 0.05f, moveAction);

            UiBuilder.UiFactory.with(actor)
                    .offset(x, 0)
                    .action(delayAction);
            count++;
        }
    }

    /**
     * Maps a game button's file name to its screen. Every case except g_cydc first calls start on
     * a session game object before replacing this scene. Names without a case, including any added
     * to gameConfigs later, only show a toast.
     */
    void openGame(String fileName) {
        switch (fileName) {
            case "g_cytzjl.png":
                session.levelGame.start();
                navigator.replace(new LevelScreen());
                break;
            case "g_cyfkxc.png":
                session.boardGame.start();
                navigator.replace(new PuzzleScreen());
                break;
            case "g_cyxxx.png":
                session.level2Game.start();
                // Fully qualified because the simple name PuzzleScreen refers to the app.board
                // import.
                navigator.replace(new app.level2.PuzzleScreen());
                break;
            case "g_sctk.png":
                session.fenronorGame.start();
                navigator.replace(new FenroNorScene());
                break;
            case "g_cydc.png":
                navigator.replace(new SolbetecScene());
                break;
            case "g_cywjjl.png":
                session.endlessGame.start();
                navigator.replace(new IdiomGameScreen());
                break;
            case "g_xhy.png":
                session.quizGame.start();
                navigator.replace(new QuizScreen());
                break;
            case "g_njjzw.png":
                session.level3Game.start();
                navigator.replace(new PuzzleScene());
                break;
            default:
                UiBuilder.toast.show("这个游戏还没有实现。");
                break;
        }
    }
}
