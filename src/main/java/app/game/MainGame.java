/*
 * libGDX application entry that owns the single GameStage and the game's persisted modules. create
 * builds the stage on an ExtendViewport sized to UiBuilder's virtual screen and shows a splash.
 * After 0.2 s it posts startGame, which initialises UiBuilder and C, sets debug visibility,
 * registers and applies the modules, then enters the main screen. The static instance, set in the
 * constructor, is how GameStage reaches these fields. pause and resume combine two timers, Flags
 * and C.resume_sec to decide whether the current level is paused or resumed.
 */
package app.game;

import app.board.ProgressPrefs;
import app.calvera.data.Achievements;
import app.calvera.data.Shop;
import app.calvera.ui.MainScreen;
import app.dialog.SplashScene;
import app.endless.ProgressSaver;
import app.game.level.Level;
import app.game.level.LevelHub;
import app.idiom.IdiomScreen;
import app.level.LevelProgress;
import app.level2.HardLevelState;
import app.level3.ProgressSave;
import app.ui.net.ResultListener;
import app.ui.platform.UrlOpener;
import app.ui.sdk.ChannelBase;
import app.ui.prefs.Prefs;
import app.ui.sdk.Umeng;
import app.fenronor.ProgressScreen;
import app.ui.UiBuilder;
import app.ui.loop.FrameTicker;
import app.common.util.CountTimer;
import app.common.util.DateChecker;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.C;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public final class MainGame extends ApplicationAdapter {

    public static MainGame instance;
    public GameStage stage;

    public int channelId = 3;

    public Umeng umeng = new Umeng("umengc");
    public ChannelBase channel = new ChannelHooks();

    public Settings settings = new Settings();
    public Achievements achievements = new Achievements();
    public Shop shop = new Shop();

    public LevelProgress levelProgress = new LevelProgress();
    public ProgressPrefs progressPrefs = new ProgressPrefs();

    public HardLevelState hardLevelState = new HardLevelState();

    public ProgressScreen progressScreen = new ProgressScreen();

    public ProgressSaver progressSaver = new ProgressSaver();
    public IdiomScreen idiomScreen = new IdiomScreen();
    public ProgressSave progressSave = new ProgressSave();


    public MainGame() {
        // Set before create runs, because GameStage reads it when it is constructed.
        instance = this;
    }

    @Override
    public void create() {
        UiBuilder.log("CREATE");

        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        stage = new GameStage(new ExtendViewport(UiBuilder.screenWidth, UiBuilder.screenHeight));
        stage.resizeTo(width, height);

        stage.addActor(new SplashScene());

        // While this delay runs, the render loop keeps drawing the splash; heavy init comes only
        // afterwards.
        Action action = Actions.delay(0.2f, Actions.run(() -> scheduleInit()));
        stage.addAction(action);
    }


    private void scheduleInit() {
        // postRunnable runs startGame at the start of a later frame, outside stage.act's action
        // processing.
        Gdx.app.postRunnable(this::startGame);
    }

    void startGame() {
        UiBuilder.init();
        C.init();

        stage.loadFont("res/font/fzltzch.ttf", 30, Color.BLUE);
        UiBuilder.debug.attach(stage);
        // C.release is read only after C.init, so debug visibility follows the loaded
        // configuration.
        if (C.release) {
            stage.hideDebug();
            UiBuilder.debug.close();
        } else {
            stage.showDebug();
        }
        initModules();

        if (UrlOpener.isReady()) {
            stage.enterScene(new MainScreen());
        } else {
            stage.enterScene(new MainScreen());
        }
    }

    void initModules() {
        UiBuilder.debug.debug("loadConfig");
        // The channel id is set before anything is registered, and every module is registered
        // before any apply() call below.
        channel.setChannel(channelId);

        umeng.register(channel);
        umeng.register(settings);

        umeng.register(achievements);

        umeng.register(levelProgress);
        umeng.register(progressPrefs);

        umeng.register(hardLevelState);

        umeng.register(progressScreen);

        umeng.register(progressSaver);

        umeng.register(idiomScreen);

        umeng.register(progressSave);

        umeng.register(shop);

        channel.apply();

        settings.apply();
        achievements.apply();
        shop.apply();

    }


    // 渠道
    private class ChannelHooks extends ChannelBase {

        @Override
        public void setChannel(int id) {
            super.setChannel(id);
            // Binds C after the base class stores the id; onConfigure binds it again.
            bindClass(C.class);
        }

        @Override
        public void onStart() {
            // The fetch URL is the server base plus the channel version from C; on success the
            // body goes to handleResult and the elapsed time is logged.
            String url = C.server_url + C.game_channel_version;
            ResultListener listener = new ResultListener() {

                @Override
                public void onSuccess(String msg) {
                    handleResult(msg);

                    UiBuilder.debug.info("用时：" + elapsedMs());
                }

                @Override
                public void onError(int code) {
                    // Failures are reported under the key ne together with the error code.
                    levels.reporter.report("ne", code);
                }
            };
            UiBuilder.http.fetch(url, listener);
        }

        @Override
        protected void onConfigure(Prefs config) {
            bindClass(C.class);

            // C switches via toBefore only on a new day and only before a fixed cutoff date.
            if (isNewDay()) {
                UiBuilder.log("新的一天");
                if (DateChecker.isBefore("2021-12-31")) {
                    UiBuilder.log("之前");
                    C.toBefore();
                }
            } else {
                UiBuilder.log("旧的一天");
            }
        }
    }


    /**
     * sessionTimer measures time spent in the background; resumeTimer spaces out automatic level
     * resumes.
     */
    CountTimer sessionTimer = new CountTimer();
    CountTimer resumeTimer = new CountTimer();

    @Override
    public void pause() {
        UiBuilder.log("[MGame] pause");
        umeng.onPause();
        // Restarted on pause so that resume can measure how long the app was away.
        sessionTimer.restart();

        Level level = levels.current;
        if (level != null) {
            // With ignoreResume at its default true, pause never touches the level.
            if (!Flags.ignoreResume && level.isRunning()) {
                levels.current.pause();
            }
        }
    }

    @Override
    public void resume() {
        UiBuilder.log("[MGame] resume");
        UiBuilder.log("resume 时间：" + sessionTimer.elapsedSeconds());

        Level level = levels.current;
        if (level != null) {
            if (Flags.paused && !Flags.ignoreResume && level.isRunning()) {
                // Both gates must pass: the app was away at least C.resume_sec seconds, and at
                // least 10 s have passed since the last auto-resume. For example, if resume_sec
                // were 5, a 3 s trip to the background would not resume the level.
                if (sessionTimer.hasElapsed(C.resume_sec) && resumeTimer.hasElapsed(10)) {
                    levels.current.resume();
                    resumeTimer.restart();
                }
            }
        }

        // Cleared on every resume, whether or not the level was resumed.
        Flags.paused = false;
    }

    @Override
    public void render() {
        float delta = Gdx.graphics.getDeltaTime();
        ScreenUtils.clear(0, 0, 0, 1);
        stage.act(delta);
        stage.draw();

        // render runs from the first frame, before startGame, so the ticker is checked for null on
        // every frame.
        FrameTicker ticker = UiBuilder.ticker;
        if (ticker != null) {
            ticker.tick();
        }
    }

    @Override
    public void resize(int w, int h) {
        // Guards resize calls that arrive while stage is null, before create or after dispose.
        if (stage != null) {
            stage.resizeTo(w, h);
        }
    }

    @Override
    public void dispose() {
        stage.dispose();
        UiBuilder.release();
        stage = null;
        // Clearing instance stops later lookups through MainGame.instance from reaching the
        // disposed game.
        instance = null;
    }

    public LevelHub levels;

    {
        // Instance initializers run during construction, so levels exists before create, pause,
        // resume or ChannelHooks use it.
        levels = new LevelHub();
    }


}
