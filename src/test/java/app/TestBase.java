/*
 * Boots a headless libGDX once per JVM, with fake graphics and a GL20 proxy that answers every
 * call, so textures, shaders and fonts can be created without a GPU. The static helpers then drive
 * the game by hand: frames steps the stage and posted runnables, tap and click send touches at
 * actor centres, and the find family searches the actor tree. frames and openGame read
 * MainGame.instance, so a game must have been created first.
 */
package app;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.game.GameStage;
import app.game.MainGame;
import app.ui.UiBuilder;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.function.Predicate;

/**
 * Headless libGDX for every test: extend this class (or call {@link #init()}) before touching libGDX.
 * The backend's own loop is off, so everything runs on the test thread: tests call the game's and the
 * stage's methods directly, and {@link #runPosted()} runs what the code posted with Gdx.app.postRunnable.
 */
public abstract class TestBase {
    /**
     * Passed to C as the server_url system property in init().
     */
    public static final String NO_SERVER = "http://127.0.0.1:9/config/";
    static {
        init();
    }

    public static synchronized void init() {
        // The lock plus this check make repeat calls do nothing once an application exists,
        // whether they come from the static block, a subclass or a direct call.
        if (Gdx.app != null) return;
        try {
            // A fresh home per run, so saved prefs ("~/.prefs/") of earlier runs don't leak in.
            System.setProperty("user.home", Files.createTempDirectory("gdx-test-home").toString());
            // C reads this in every init() through setting(), where a system property wins over
            // config.properties.
            System.setProperty("server_url", NO_SERVER); // a config server left running here must not change C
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
            // A fixed delta, so time-based code advances the same amount every frame.
            public float getDeltaTime() { return 1 / 60f; }
        };
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, m, args) -> {
                    String name = m.getName();
                    // For methods ending in an IntBuffer, glGen* get every slot filled with 1, and
                    // a compile or link status query reports 1, so shaders look compiled and
                    // linked. E.g. in glGetShaderiv(s, GL_COMPILE_STATUS, buf) the pname is
                    // args[1].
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
                    // Other booleans are false, Strings are empty (e.g. info logs), and objects
                    // and void calls give null.
                    if (type == boolean.class) return false;
                    return type == String.class ? "" : null;
                });
    }

    /** Runs the runnables posted so far (one frame's worth, as the real loop does); true if any ran. */
    public static boolean runPosted() {
        // Runnables posted while these run wait for the next call.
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
        // Steps by 1/60 as a float, so 0.5 s gives about 30 frames, each running posted work
        // before act; the final runPosted catches what the last act posted.
        for (float t = 0; t < seconds; t += 1 / 60f) {
            runPosted();
            MainGame.instance.stage.act(1 / 60f);
        }
        runPosted();
    }

    /** Touches the actor's centre down and up, as a finger would. */
    public static void tap(Actor actor) {
        // The centre goes from local to stage coordinates, then to screen coordinates with y
        // pointing down, which touchDown expects.
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Vector2 s = actor.getStage().stageToScreenCoordinates(p);
        // Pointer 0 and button 0 (left); down and up at the same point make a click.
        actor.getStage().touchDown((int) s.x, (int) s.y, 0, 0);
        actor.getStage().touchUp((int) s.x, (int) s.y, 0, 0);
    }

    /** Sleeps, in real time (click listeners' cooldowns are real time). */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps after ms of real time, so a click listener's cooldown since the last tap has passed. */
    public static void click(Actor actor, long ms) {
        sleep(ms);
        tap(actor);
    }

    /** Taps after 60 ms (past a 50 ms cooldown). */
    public static void click(Actor actor) {
        click(actor, 60);
    }

    /** Lets the game-select buttons slide in and taps the game's button (its user object is the file name). */
    public static void openGame(String button) {
        frames(1);
        // With no match find gives null, and tap then fails with a NullPointerException.
        tap(find(MainGame.instance.stage.getRoot(), button));
    }

    /** The first actor of the type under root (depth first, root not included) that matches. */
    public static <T extends Actor> T find(Actor root, Class<T> type, Predicate<T> match) {
        // Pre-order: each child is tested before its descendants, then the next child, so children
        // A (holding X) and B are tried as A, X, B.
        if (root instanceof Group) for (Actor a : ((Group) root).getChildren()) {
            // isInstance comes first, so the predicate only sees actors of type T.
            if (type.isInstance(a) && match.test(type.cast(a))) return type.cast(a);
            T found = find(a, type, match);
            if (found != null) return found;
        }
        return null;
    }

    public static Actor find(Actor root, Predicate<Actor> match) {
        return find(root, Actor.class, match);
    }

    /** The actor under root whose user object equals the given one. */
    public static Actor find(Actor root, Object user) {
        // Called on user, so a null user throws; actors with no user object never match.
        return find(root, a -> user.equals(a.getUserObject()));
    }

    /** The label under root showing exactly the text. */
    public static Label label(Actor root, String text) {
        // textEquals compares the label's whole text.
        return find(root, Label.class, l -> l.textEquals(text));
    }

    public static boolean shows(Actor root, String text) {
        return label(root, text) != null;
    }

    /** The image under root showing the drawable of the path (drawables are cached per path). */
    public static Image image(Actor root, String path) {
        // Comparing by identity works because loadDrawable returns the cached instance; a path not
        // loaded before gets loaded by this call.
        return find(root, Image.class, i -> i.getDrawable() == UiBuilder.skin.loadDrawable(path));
    }

    /** The image under root drawn from a file of the given name (no extension), e.g. a button. */
    public static Image img(Actor root, String name) {
        // Matching the name plus "." means "btn" finds btn.png but not btn2.png.
        return find(root, Image.class, i -> i.getDrawable() instanceof TextureRegionDrawable
                && ((FileTextureData) ((TextureRegionDrawable) i.getDrawable()).getRegion().getTexture()
                .getTextureData()).getFileHandle().name().startsWith(name + "."));
    }
}
