package app;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import app.game.GameStage;
import app.game.MainGame;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;

/**
 * Headless libGDX for every test: extend this class (or call {@link #init()}) before touching libGDX.
 * The backend's own loop is off, so everything runs on the test thread: tests call the game's and the
 * stage's methods directly, and {@link #runPosted()} runs what the code posted with Gdx.app.postRunnable.
 */
public abstract class TestBase {
    static {
        init();
    }

    public static synchronized void init() {
        if (Gdx.app != null) return;
        try {
            // A fresh home per run, so saved prefs ("~/.prefs/") of earlier runs don't leak in.
            System.setProperty("user.home", Files.createTempDirectory("gdx-test-home").toString());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1; // no render loop: create() only
        new HeadlessApplication(new ApplicationAdapter() {}, config);
        // A 750x1334 screen (the game's virtual size), one 60 fps frame per render().
        Gdx.graphics = new MockGraphics() {
            public int getWidth() { return 750; }
            public int getHeight() { return 1334; }
            public int getBackBufferHeight() { return 1334; }
            public float getDeltaTime() { return 1 / 60f; }
        };
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, m, args) -> {
                    String name = m.getName();
                    if (args != null && args[args.length - 1] instanceof IntBuffer) {
                        IntBuffer buf = (IntBuffer) args[args.length - 1];
                        int pname = args.length > 1 ? (Integer) args[args.length - 2] : 0;
                        boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                        if (name.startsWith("glGen") || status) while (buf.hasRemaining()) buf.put(1);
                    }
                    Class<?> type = m.getReturnType();
                    if (type == int.class) {
                        if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
                        return name.startsWith("glGen") || name.startsWith("glCreate") ? 1 : 0;
                    }
                    if (type == boolean.class) return false;
                    return type == String.class ? "" : null;
                });
    }

    /** Runs the runnables posted so far (one frame's worth, as the real loop does); true if any ran. */
    public static boolean runPosted() {
        return ((HeadlessApplication) Gdx.app).executeRunnables();
    }

    /** Starts the real game (create, splash, startGame) and returns its stage, showing the game-select screen. */
    public static GameStage startGame() {
        MainGame game = new MainGame();
        game.create();
        frames(0.5f);
        return game.stage;
    }

    /** Runs the stage (actions, posted runnables) for the given time in 60 fps frames. */
    public static void frames(float seconds) {
        for (float t = 0; t < seconds; t += 1 / 60f) {
            runPosted();
            MainGame.instance.stage.act(1 / 60f);
        }
        runPosted();
    }

    /** Touches the actor's centre down and up, as a finger would. */
    public static void tap(Actor actor) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Vector2 s = actor.getStage().stageToScreenCoordinates(p);
        actor.getStage().touchDown((int) s.x, (int) s.y, 0, 0);
        actor.getStage().touchUp((int) s.x, (int) s.y, 0, 0);
    }
}
