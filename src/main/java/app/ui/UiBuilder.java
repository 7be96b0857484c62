/*
 * Static access point for the whole UI layer. It holds one Skin, one ActorBuilder reachable under
 * three names, two loggers, a toaster that routes to the main game's stage, a lazily loading sound
 * cache and a background HTTP fetcher. UiFactory forwards static calls to the same builder, so
 * chains started through ui or through UiFactory act on one shared object. init must run once
 * libGDX is up, and release at shutdown frees the sounds and the skin.
 */
package app.ui;

import app.game.GameStage;
import app.game.MainGame;
import app.ui.actor.ActorBuilder;
import app.ui.loop.FrameTicker;
import app.ui.net.ResultListener;
import app.ui.skin.Skin;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The UI hub: logging, toasts, audio, assets, HTTP, the stage's virtual size and the one shared
 * actor builder (builder = factory = ui = UiFactory.builder).
 */
public class UiBuilder {

    // The stage's virtual size; a page slides by one screen width.
    public static final float screenWidth = 750;
    public static final float screenHeight = 1334;
    /**
     * Same value as Align.center, for code that anchors actors by constant.
     */
    public static final int ANCHOR_CENTER = Align.center;

    /**
     * Created with the class, before init, and handed to the builder; freed in release().
     */
    public static final Skin skin = new Skin();

    public static final ActorBuilder builder = new ActorBuilder(skin);
    /**
     * factory and ui are the same instance as builder, not copies, so any of the three names may
     * be used.
     */
    public static final ActorBuilder factory = builder;
    public static final ActorBuilder ui = builder;

    /**
     * log writes at info level and debug at debug level, which libGDX prints only while its log
     * level is LOG_DEBUG.
     */
    public static final Logger log = new Logger("log");
    public static final Logger debug = new Logger("debug");

    public static final Toaster toast = new Toaster();

    public static final Audio audio = new Audio();
    public static final Http http = new Http();

    /** set by whoever needs a per-frame task; MainGame ticks it after each frame */
    public static FrameTicker ticker;

    /** Works before init(), also before libGDX is up. */
    public static void log(Object msg) {
        // String.valueOf turns a null message into the text null instead of failing.
        log.info(String.valueOf(msg));
    }

    public static void trace(Object msg) {
        debug.debug(String.valueOf(msg));
    }

    public static void toast(String text) {
        toast.show(text);
    }

    /** Debug logging is on from here until debug.close(). */
    public static void init() {
        // Needs Gdx.app, so it can only run after libGDX has started; until then Logger prints
        // everything to standard output, whatever the level.
        Gdx.app.setLogLevel(Application.LOG_DEBUG);
    }

    public static void release() {
        // Sounds are freed first, then the skin; because the sound cache is cleared, a later play
        // loads its file again.
        audio.dispose();
        skin.dispose();
    }

    public static class Logger {
        private final String tag;
        private GameStage stage;

        Logger(String tag) {
            this.tag = tag;
        }

        public void info(String msg) {
            // Without a libGDX application, as in tests or early startup, output goes straight to
            // standard output with the tag as a prefix.
            if (Gdx.app == null) {
                System.out.println(tag + ": " + msg);
            } else {
                Gdx.app.log(tag, msg);
            }
        }

        public void debug(String msg) {
            if (Gdx.app == null) {
                System.out.println(tag + ": " + msg);
            } else {
                // libGDX drops this unless the log level is LOG_DEBUG, as set by init.
                Gdx.app.debug(tag, msg);
            }
        }

        /** remembers the stage the debug output belongs to */
        public void attach(GameStage stage) {
            this.stage = stage;
        }

        /** release builds: debug lines are no longer written */
        public void close() {
            stage = null;
            // Lowering libGDX's level to LOG_INFO also silences debug output from every other tag,
            // while info lines still appear.
            Gdx.app.setLogLevel(Application.LOG_INFO);
        }
    }

    /** Shows a short message on the game's stage. */
    public static class Toaster {
        public void show(String text) {
            // Needs MainGame.instance and its stage to exist; nothing here handles a call made
            // before the game has started.
            MainGame.instance.stage.showToast(text);
        }
    }

    /** Sound effects by path, loaded once. One switch (setEnabled) mutes all audio. */
    public static class Audio implements Disposable {
        /**
         * Keyed by file path; each Sound is created on its first play and kept until dispose.
         */
        private final ObjectMap<String, Sound> sounds = new ObjectMap<>();
        /**
         * Both switches start on, and play consults only sound.
         */
        private boolean music = true;
        private boolean sound = true;

        public void play(String path) {
            // This is checked before loading, so while sound is muted a new path is neither loaded
            // nor played.
            if (!sound) {
                return;
            }
            Sound s = sounds.get(path);
            if (s == null) {
                s = Gdx.audio.newSound(Gdx.files.internal(path));
                sounds.put(path, s);
            }
            s.play();
        }

        public void setMusic(boolean on) {
            music = on;
        }

        public void setSound(boolean on) {
            sound = on;
        }

        public boolean isMusic() {
            return music;
        }

        public boolean isSound() {
            return sound;
        }

        public void setEnabled(boolean on) {
            setMusic(on);
            setSound(on);
        }

        public boolean isEnabled() {
            // True while at least one of the two switches is on: music on with sound off still
            // gives true.
            return music || sound;
        }

        @Override
        public void dispose() {
            // Frees every loaded sound, then empties the map so stale handles are never played
            // again.
            for (Sound s : sounds.values()) {
                s.dispose();
            }
            sounds.clear();
        }
    }

    /** A plain GET on a worker thread; the answer is delivered on the render thread. */
    public static class Http {
        public void fetch(String url, ResultListener listener) {
            // Runs off the render thread so a slow server does not stall frames; both callbacks
            // are posted back with postRunnable.
            Thread thread = new Thread(() -> {
                // Stays -1 if the connection fails before a status arrives, so onError gets -1 for
                // network errors and the HTTP status otherwise.
                int code = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Ten seconds each for connecting and for reading; after that an exception
                    // reaches the catch below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        // Any status other than 200, including other 2xx codes, is reported as an
                        // error carrying that code.
                        throw new java.io.IOException("HTTP " + code);
                    }
                    String body;
                    try (InputStream in = connection.getInputStream()) {
                        // The whole body is read into memory and decoded as UTF-8.
                        body = new String(StreamUtils.copyStreamToByteArray(in), "UTF-8");
                    }
                    Gdx.app.postRunnable(() -> listener.onSuccess(body));
                } catch (Exception e) {
                    // Copied into an effectively final local so the lambda can capture it.
                    int error = code;
                    Gdx.app.postRunnable(() -> listener.onError(error));
                }
            }, "http-fetch");
            // A daemon thread, so a pending request does not keep the JVM alive at exit.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Static entry points onto the one shared builder (the names that are called statically). */
    public static class UiFactory {
        /**
         * The same object as UiBuilder.builder; every method below just forwards to it and returns
         * its result.
         */
        public static final ActorBuilder builder = UiBuilder.builder;

        /**
         * Entry points that start a new actor. Several names map onto one builder call, such as
         * ninePatch and stretchImage, or imageGroup, bgImage and cardImage, so they behave the
         * same.
         */
        public static ActorBuilder image(String path) { return builder.image(path); }
        public static ActorBuilder picture(String path) { return builder.loadImage(path); }
        public static ActorBuilder ninePatch(String path) { return builder.loadNinePatch(path); }
        public static ActorBuilder stretchImage(String path) { return builder.loadNinePatch(path); }
        public static ActorBuilder imageGroup(String path) { return builder.imageGroup(path); }
        public static ActorBuilder sprite(String path) { return builder.sprite(path); }
        public static ActorBuilder frame(String path) { return builder.frame(path); }
        public static ActorBuilder bgImage(String path) { return builder.imageGroup(path); }
        public static ActorBuilder cardImage(String path) { return builder.imageGroup(path); }
        public static ActorBuilder backedImage(String path) { return builder.addBackedImage(path); }
        public static ActorBuilder wrapImage(Image img) { return builder.wrapImage(img); }
        public static ActorBuilder withImage(Image img) { return builder.wrapImage(img); }
        public static ActorBuilder textButton(String path) { return builder.addImageBackground(path); }
        public static ActorBuilder toggle(String normal, String checked) { return builder.setToggleButton(normal, checked); }
        public static ActorBuilder toggleButton(String normal, String checked) { return builder.setToggleButton(normal, checked); }
        public static ActorBuilder label(String text, String ttf, int size) { return builder.label(text, ttf, size); }
        public static ActorBuilder label(String text, LabelStyle style) { return builder.setLabel(text, style); }
        public static ActorBuilder text(String text, String ttf, int size) { return builder.text(text, ttf, size); }
        public static ActorBuilder labelWithFont(String text, String ttf, int size) { return builder.setLabelWithFont(text, ttf, size); }
        public static ActorBuilder wrapLabel(String text, String ttf, int size) { return builder.setAutoHeightLabelWithFont(text, ttf, size); }
        public static ActorBuilder newGroup() { return builder.newGroup(); }
        public static ActorBuilder spacer() { return builder.spacer(); }
        public static ActorBuilder createBlank() { return builder.createBlank(); }
        public static ActorBuilder dimOverlay() { return builder.setDimOverlay(); }
        public static ActorBuilder blackScreen() { return builder.setDimOverlay(); }
        public static ActorBuilder backdrop() { return builder.setDimOverlay(); }
        public static ActorBuilder scroll(Actor content) { return builder.setScrollPane(content); }

        /**
         * All of these except wrap forward to setActor, so with, select and wrapActor are
         * interchangeable.
         */
        public static ActorBuilder setActor(Actor actor) { return builder.setActor(actor); }
        public static ActorBuilder wrap(Actor actor) { return builder.wrap(actor); }
        public static ActorBuilder with(Actor actor) { return builder.setActor(actor); }
        public static ActorBuilder select(Actor actor) { return builder.setActor(actor); }
        public static ActorBuilder wrapActor(Actor actor) { return builder.setActor(actor); }

        /**
         * Getters for what the builder currently holds; takeActor is the same call as getActor.
         */
        public static Actor getActor() { return builder.getActor(); }
        public static Actor lastActor() { return builder.lastActor(); }
        public static Actor takeActor() { return builder.getActor(); }
        public static Group getGroup() { return builder.getGroup(); }
        public static Group lastGroup() { return builder.lastGroup(); }
        public static Group group() { return builder.group(); }
        public static Image lastImage() { return builder.lastImage(); }
        public static Label lastLabel() { return builder.lastLabel(); }
        public static Label takeLabel() { return builder.takeLabel(); }
        public static Button getButton() { return builder.getButton(); }

        /**
         * Modifiers applied through the builder; addPlaceholder is the same call as hide, and
         * removeLast forwards to remove.
         */
        public static ActorBuilder addTo(Group parent) { return builder.addTo(parent); }
        public static ActorBuilder offset(float dx, float dy) { return builder.offset(dx, dy); }
        public static ActorBuilder align(int align) { return builder.align(align); }
        public static ActorBuilder userObject(Object value) { return builder.userObject(value); }
        public static ActorBuilder hide() { return builder.hide(); }
        public static ActorBuilder addPlaceholder() { return builder.hide(); }
        public static ActorBuilder removeLast() { return builder.remove(); }
        public static ActorBuilder disableTouch() { return builder.disableTouch(); }
        public static ActorBuilder touchArea() { return builder.enableTouch(); }
        public static ActorBuilder clickable() { return builder.clickable(); }

        /**
         * Click and listener helpers, each a plain forward; withListener goes to addListener.
         */
        public static ActorBuilder onClick(Runnable runnable) { return builder.onClick(runnable); }
        public static ActorBuilder onTap(Runnable runnable) { return builder.onTap(runnable); }
        public static ActorBuilder addClickAction(Runnable runnable) { return builder.addClickAction(runnable); }
        public static ActorBuilder listen(EventListener listener) { return builder.listen(listener); }
        public static ActorBuilder withListener(EventListener listener) { return builder.addListener(listener); }

        /**
         * Four names for running an action; each calls the builder method of the same name.
         */
        public static ActorBuilder addAction(Action action) { return builder.addAction(action); }
        public static ActorBuilder run(Action action) { return builder.run(action); }
        public static ActorBuilder runAction(Action action) { return builder.runAction(action); }
        public static ActorBuilder act(Action action) { return builder.act(action); }
    }
}
