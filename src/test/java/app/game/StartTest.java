/*
 * Exercises the app shell end to end on the headless stage. It covers start-up and the splash, the
 * home screen's game buttons and review mode, back-key dialogs, pause and sound. It also covers
 * outside links, the hidden debug switch, remote config, per-module prefs, scene navigation and
 * the UI builder. Tests that replace Gdx.net or Gdx.input, or change fields of C, rely on restore
 * to put them back after each test.
 */
package app.game;

import app.TestBase;
import app.calvera.ui.MainScreen;
import app.calvera.ui.SideBarPanel;
import app.daily.DailyTaskScreen;
import app.dialog.ConfirmDialog;
import app.dialog.ExitDialog;
import app.dialog.SplashScene;
import app.game.scene.BaseScene;
import app.game.scene.SceneNavigator;
import app.stubs.ConfigServer;
import app.ui.UiBuilder.UiFactory;
import app.ui.UiBuilder;
import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;
import app.ui.screen.PuzzleInfo;
import app.ui.sdk.Umeng;

import com.badlogic.gdx.C;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class StartTest extends TestBase {
    /**
     * Maps each home button's image name, which the button keeps as its user object, to the scene
     * class it must open.
     */
    static final Map<String, Class<?>> GAMES = Map.of("g_cytzjl.png", app.level.LevelScreen.class,
            "g_cyfkxc.png", app.board.PuzzleScreen.class, "g_cyxxx.png", app.level2.PuzzleScreen.class,
            "g_cydc.png", app.solbetec.SolbetecScene.class, "g_sctk.png", app.fenronor.FenroNorScene.class,
            "g_cywjjl.png", app.endless.IdiomGameScreen.class, "g_xhy.png", app.idiom.QuizScreen.class,
            "g_njjzw.png", app.level3.PuzzleScene.class);
    /**
     * Kept so restore can undo tests that swap in a recording Net or a scripted MockInput.
     */
    final Net net = Gdx.net;
    final Input input = Gdx.input;

    @AfterEach
    void restore() {
        Gdx.net = net;
        Gdx.input = input;
        // Resets the config fields that tests overwrite, such as the links, review and release.
        C.init();
    }

    @Test
    void startShowsSplashThenGameSelect() {
        MainGame game = new MainGame();
        game.create();
        // create shows the splash first; half a second later it is gone and the home screen is
        // current.
        assertNotNull(find(game.stage.getRoot(), SplashScene.class, s -> true));
        frames(0.5f);
        assertTrue(game.stage.currentScene() instanceof MainScreen);
        assertNull(find(game.stage.getRoot(), SplashScene.class, s -> true));
        assertFalse(game.stage.debugLayer.hasParent()); // release build
    }

    @Test
    void gameButtonsSlideInAndOpenTheirGames() {
        GameStage stage = startGame();
        for (int i = 0; i < 8; i++) {
            // A fresh home screen each round restarts the slide-in, so each button's starting
            // offset can be measured.
            stage.enterScene(new MainScreen());
            // The button grid is the first Table that isn't itself a Button.
            Table table = find(stage.currentScene(), Table.class, t -> !(t instanceof Button));
            Actor button = table.getChildren().get(i);
            float x = button.getX();
            frames(1);
            // Even buttons end 750 to the right of where they began and odd ones 750 to the left.
            assertEquals(i % 2 == 0 ? -750 : 750, x - button.getX(), 1); // slid in from its side
            tap(button);
            frames(0.1f);
            assertEquals(GAMES.get((String) button.getUserObject()), stage.currentScene().getClass());
        }
        // In review mode the home screen lists only six games, in this order, and hides the side
        // bar.
        C.review = true;
        stage.enterScene(new MainScreen());
        List<Object> shown = new ArrayList<>();
        for (Actor a : find(stage.currentScene(), Table.class, t -> !(t instanceof Button)).getChildren()) shown.add(a.getUserObject());
        assertEquals(List.of("g_cytzjl.png", "g_cyxxx.png", "g_cydc.png", "g_sctk.png", "g_cyfkxc.png", "g_cywjjl.png"), shown);
        assertFalse(find(stage.currentScene(), SideBarPanel.class, s -> true).isVisible());
    }

    @Test
    void backKeyAsksToGoHomeInAGameAndToExitAtHome() {
        GameStage stage = startGame();
        tap(image(stage.currentScene(), "res/cy_begin/g_xhy.png"));
        // Back inside a game asks before going home. Escape at home asks before exiting, and
        // cancel just closes that dialog.
        stage.keyUp(Input.Keys.BACK);
        assertTrue(stage.topWindow() instanceof ConfirmDialog);
        tap(label((Group) stage.topWindow(), "确定"));
        assertTrue(stage.currentScene() instanceof MainScreen);
        stage.keyUp(Input.Keys.ESCAPE);
        assertTrue(stage.topWindow() instanceof ExitDialog);
        tap(label((Group) stage.topWindow(), "取消"));
        assertNull(stage.topWindow());
    }

    @Test
    void pauseMarksTheRunningGamePausedWhenResumeHandlingIsOn() {
        GameStage stage = startGame();
        tap(image(stage.currentScene(), "res/cy_begin/g_xhy.png"));
        // Tests run with resume handling off; this one turns it on, and the finally block puts it
        // back.
        Flags.ignoreResume = false;
        try {
            MainGame.instance.pause();
            assertTrue(Flags.paused);
            MainGame.instance.resume();
            assertFalse(Flags.paused);
        } finally {
            Flags.ignoreResume = true;
        }
    }

    @Test
    void soundButtonMutesAllAudioAndTheChoiceSurvivesARestart() {
        GameStage stage = startGame();
        // The first Button on the home screen is the sound toggle; one tap mutes both sound and
        // music.
        tap(find(stage.currentScene(), Button.class, b -> true));
        assertFalse(UiBuilder.audio.isSound() || UiBuilder.audio.isMusic());
        // Re-enables audio only in memory: the restart reloads the stored muted choice, shown as a
        // checked button.
        UiBuilder.audio.setEnabled(true);
        stage = startGame();
        Button sound = find(stage.currentScene(), Button.class, b -> true);
        assertTrue(sound.isChecked());
        assertFalse(UiBuilder.audio.isEnabled());
        tap(sound);
        assertTrue(UiBuilder.audio.isSound() && UiBuilder.audio.isMusic());
    }

    @Test
    void linksOpenTheConfiguredPagesAndTheSideBarTellsTheWait() {
        List<Object> opened = new ArrayList<>();
        // Records every openURI argument; add returns true, which becomes openURI's boolean
        // result.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class},
                (p, m, args) -> m.getName().equals("openURI") && opened.add(args[0]));
        GameStage stage = startGame();
        C.ua_url = "http://a/ua";
        C.pp_url = "http://a/pp";
        C.fd_url = "http://a/fb";
        // Taps the three link images in order; only the feedback link gets the channel version
        // appended as an app parameter.
        for (String name : new String[] {"t_ua", "t_pp", "t_fb"}) tap(image(stage.currentScene(), "res/cy_begin/" + name + ".png"));
        assertEquals(List.of("http://a/ua", "http://a/pp", "http://a/fb?app=" + C.game_channel_version), opened);

        // The side bar's gold icon shows a toast about the wait for the online coin reward.
        tap(image(find(stage.currentScene(), SideBarPanel.class, s -> true), "res/cy_com/gold52.png"));
        assertNotNull(label(stage.toastGroup, "在线满5分钟可领取金币"));
    }

    @Test
    void hiddenSwitchShowsTheDebugLayerWithItsButtonsAndKeys() throws InterruptedException {
        GameStage stage = startGame();
        // Answering debughaha switches release off and shows the debug layer with its 12 children.
        // S toggles debug-all drawing, R reloads the scene, and the SDKScene button opens the
        // daily task screen.
        longPressAnswering(stage, "debughaha");
        assertFalse(C.release);
        assertTrue(stage.debugLayer.hasParent() && stage.debugLayer.isVisible());
        assertEquals(12, stage.debugLayer.getChildren().size);
        PuzzleInfo home = stage.currentScene();
        stage.keyDown(Input.Keys.S);
        assertTrue(stage.isDebugAll());
        stage.keyDown(Input.Keys.R);
        assertNotSame(home, stage.currentScene());
        tap(label(stage.debugLayer, "SDKScene"));
        assertTrue(stage.currentScene() instanceof DailyTaskScreen);

        stage.enterScene(new MainScreen());
        // Answering debug switches release back on and hides the layer.
        longPressAnswering(stage, "debug");
        assertTrue(C.release);
        assertFalse(stage.debugLayer.isVisible());
    }

    /** Holds a finger on the home screen's background and types the answer into the prompt. */
    static void longPressAnswering(GameStage stage, String answer) throws InterruptedException {
        // Answers any text prompt at once with the given string, so the long press needs no
        // typing.
        Gdx.input = new MockInput() {
            @Override
            public void getTextInput(TextInputListener listener, String title, String text, String hint) {
                listener.input(answer);
            }
        };
        frames(1); // the game buttons have slid in
        Vector2 p = stage.stageToScreenCoordinates(new Vector2(20, 400)); // below the debug buttons' column
        stage.touchDown((int) p.x, (int) p.y, 0, 0);
        frames(0.1f);
        assertEquals(1, stage.currentScene().getScaleX()); // the hidden switch gives no press feedback
        // Real time, not frames: the press is held for 1.3 s of wall-clock time before release.
        Thread.sleep(1300);
        frames(0.1f);
        stage.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    @Test
    void remoteConfigFromTheStandInIsBoundIntoC() throws Exception {
        // Writes a config with an int, a comma list with a space after the comma, a link and
        // release=false.
        Path file = Files.createTempFile("config", ".properties");
        Files.writeString(file, "cyfk_tip=45\nsolbetec_award=5, 6\nfd_url=http://x/fb\nrelease=false\n");
        int port;
        // Port 0 picks a free port, which is closed again so the config server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ConfigServer.main(new String[] {file.toString(), String.valueOf(port)});
        System.setProperty("server_url", "http://127.0.0.1:" + port + "/config/");
        try {
            startGame();
            // Config arrives asynchronously. The loop polls up to 250 times at 20 ms, about 5 s,
            // running posted tasks so the response gets applied.
            for (int i = 0; i < 250 && C.cyfk_tip != 45; i++) {
                Thread.sleep(20);
                runPosted();
            }
            assertEquals(45, C.cyfk_tip);
            // The list value parses into an int array despite the space after the comma.
            assertArrayEquals(new int[] {5, 6}, C.solbetec_award);
            assertEquals("http://x/fb", C.fd_url);
            assertTrue(C.release); // the config never switches debug on
        } finally {
            System.setProperty("server_url", NO_SERVER);
            MainGame.instance.channel.clearStored(); // later starts don't find this config cached
        }
    }

    /**
     * A minimal module that stores one int under the key level, with 1 when it is absent.
     */
    static class GameA extends PrefScreen {
        int level;

        @Override
        protected void load(Prefs prefs) {
            level = prefs.getInt("level", 1);
        }

        @Override
        protected void save(Prefs prefs) {
            prefs.putInt("level", level);
        }
    }

    /**
     * Same key as GameA but a different class, to show that stored values stay apart.
     */
    static class GameB extends GameA {
    }

    @Test
    void modulesKeepTheirOwnPrefsUnderEqualKeys() {
        Umeng umeng = new Umeng("test");
        GameA a = new GameA();
        GameB b = new GameB();
        // Registering both with one Umeng lets its onPause save every registered module.
        umeng.register(a);
        umeng.register(b);
        a.persist();
        a.level = 7; // persist writes on the next frame, after the caller's changes
        GameA early = new GameA();
        // restore runs before the posted write, so it still sees the default of 1.
        early.restore();
        assertEquals(1, early.level);
        // The posted write now stores a's 7.
        runPosted();
        b.level = 3;
        // onPause saves b's 3 under the same key.
        umeng.onPause();
        GameA a2 = new GameA();
        GameB b2 = new GameB();
        new Umeng("test").register(a2);
        // b2 isn't registered, yet restore still reads GameB's value, while a2 reads GameA's.
        b2.restore();
        assertEquals(7, a2.level);
        assertEquals(3, b2.level);
    }

    @Test
    void navigatorPushesGoesBackReplacesAndReloads() {
        GameStage stage = startGame();
        SceneNavigator nav = ((BaseScene) stage.currentScene()).navigator;
        PuzzleInfo home = stage.currentScene();
        DailyTaskScreen window = new DailyTaskScreen();
        // push shows a window above the current scene.
        nav.push(window);
        assertSame(window, stage.topWindow());
        assertTrue(window.hasChildren()); // built when pushed
        nav.back();
        assertNull(stage.topWindow());
        assertSame(home, stage.currentScene());
        nav.push(new DailyTaskScreen());
        DailyTaskScreen scene = new DailyTaskScreen();
        // replace drops the pushed window and swaps the scene, detaching home.
        nav.replace(scene);
        assertSame(scene, stage.currentScene());
        assertNull(stage.topWindow());
        assertNull(home.getStage());
        // reload builds a new instance of the current scene's class.
        nav.reload();
        assertNotSame(scene, stage.currentScene());
        assertTrue(stage.currentScene() instanceof DailyTaskScreen);
        nav.back(); // nothing on top: home
        assertTrue(stage.currentScene() instanceof MainScreen);
    }

    @Test
    void builderPlacesInTheParentAndWiresClicks() {
        GameStage stage = startGame();
        Group box = new Group();
        box.setSize(400, 300);
        stage.addActor(box);
        // The image is 90 by 90. Top right with offset (-10, -20) puts it at x = 400 - 10 - 90 =
        // 300 and y = 300 - 20 - 90 = 190.
        Actor corner = UiFactory.image("res/cy_begin/btn_sound1.png").addTo(box).topRight().offset(-10, -20).getActor();
        assertEquals(new Vector2(400 - 10 - 90, 300 - 20 - 90), new Vector2(corner.getX(), corner.getY()));
        int[] clicks = {0};
        Actor middle = UiFactory.image("res/cy_begin/btn_sound1.png").addTo(box).center().clickable().getActor();
        // onClick comes after getActor, yet the tap below shows it wired the click to middle.
        UiFactory.onClick(() -> clicks[0]++);
        // Centred: ((400 - 90) / 2, (300 - 90) / 2) = (155, 105).
        assertEquals(new Vector2(155, 105), new Vector2(middle.getX(), middle.getY()));
        tap(middle);
        assertEquals(1, clicks[0]);
        // bottom(5f) puts the strip's bottom edge 5 above the box's.
        Actor strip = UiFactory.newGroup().size(400, 120).addTo(box).bottom(5f).getActor();
        assertEquals(5, strip.getY());
    }
}
