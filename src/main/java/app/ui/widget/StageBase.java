/*
 * Keeps one PuzzleInfo as the scene at the bottom of the root, with a list of window groups above
 * it in opening order. Windows may leave the stage any way; act and every window query run
 * checkWindows, which prunes the list and, when something closed, calls refresh on the new top
 * window and on the scene. Debug buttons live in the inner DebugLayer, which addButton fills
 * column by column.
 */
package app.ui.widget;

import app.ui.UiBuilder;
import app.ui.screen.PuzzleInfo;
import app.ui.screen.ScreenRouter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A stage with one current scene and a stack of windows above it, plus a layer of debug buttons.
 */
public class StageBase extends Stage {

    public final DebugLayer debugLayer = new DebugLayer();

    private PuzzleInfo scene;
    private final Array<Group> windows = new Array<>();
    private Label.LabelStyle debugStyle;

    public StageBase(Viewport viewport) {
        super(viewport);
        Gdx.input.setInputProcessor(this);
    }

    public PuzzleInfo currentScene() {
        return scene;
    }

    /** Replaces the current scene (and any leftover scene-like actors) and drops all windows. */
    public void enterScene(PuzzleInfo scene) {
        dropWindows();
        debugLayer.remove();
        SnapshotArray<Actor> children = getRoot().getChildren();
        // begin/end give a snapshot, so removing children inside the loop doesn't disturb the
        // array being read; every PuzzleInfo is removed, not just the tracked scene.
        Actor[] actors = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            if (actors[i] instanceof PuzzleInfo) actors[i].remove();
        }
        children.end();
        this.scene = scene;
        // Index 0 puts the scene below every window and every other actor already on the root.
        getRoot().addActorAt(0, scene);
        scene.entered();
    }

    /** Puts a window on top of the scene and the other windows. */
    public void enterWindow(Group window) {
        // Removing first moves a window that is already listed to the end instead of listing it
        // twice.
        windows.removeValue(window, true);
        windows.add(window);
        addActor(window);
        if (window instanceof PuzzleInfo) ((PuzzleInfo) window).entered();
    }

    public Actor topWindow() {
        checkWindows();
        return windows.isEmpty() ? null : windows.peek();
    }

    /** Removes the top window; false when there is none. */
    public boolean closeWindow() {
        // Pruning first means a window that already left the stage is never the one removed.
        checkWindows();
        if (windows.isEmpty()) return false;
        windows.peek().remove();
        checkWindows();
        return true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        checkWindows();
    }

    /** Forgets windows that left the stage (also those that removed themselves); then refreshes the top window and the scene. */
    private void checkWindows() {
        boolean closed = false;
        // Walks backwards so removeIndex doesn't shift entries still to be checked. E.g. with
        // windows A and B and B removed, B is dropped, then A and the scene are refreshed if they
        // are ScreenRouters.
        for (int i = windows.size - 1; i >= 0; i--) {
            if (windows.get(i).getStage() != this) {
                windows.removeIndex(i);
                closed = true;
            }
        }
        if (closed) {
            if (!windows.isEmpty() && windows.peek() instanceof ScreenRouter) ((ScreenRouter) windows.peek()).refresh();
            if (scene instanceof ScreenRouter) ((ScreenRouter) scene).refresh();
        }
    }

    private void dropWindows() {
        // The list is cleared before the windows are removed, so later checks find no closed
        // window to refresh for.
        Array<Group> old = new Array<>(windows);
        windows.clear();
        for (Group window : old) window.remove();
    }

    /** Builds the current scene anew from its no-arg constructor and enters it. */
    public void reload() {
        try {
            // Needs a no-arg constructor, and setAccessible lets a private one be used. On failure
            // the error is logged and the old scene stays.
            java.lang.reflect.Constructor<? extends PuzzleInfo> ctor = scene.getClass().getDeclaredConstructor();
            ctor.setAccessible(true);
            enterScene(ctor.newInstance());
        } catch (ReflectiveOperationException e) {
            Gdx.app.error("StageBase", "cannot reload " + scene.getClass().getName(), e);
        }
    }

    public void showDebug() {
        debugLayer.setVisible(true);
    }

    public void hideDebug() {
        debugLayer.setVisible(false);
    }

    /** Switches the scene2d debug outlines of all actors. */
    public void toggleTest() {
        setDebugAll(!isDebugAll());
    }

    /** Loads the font of the debug buttons. */
    public Label.LabelStyle loadFont(String ttf, int size, Color color) {
        // A copy of the cached skin style, so changing the colour and background doesn't affect
        // other labels that use that font.
        debugStyle = new Label.LabelStyle(UiBuilder.skin.getLabelStyle(ttf, size));
        debugStyle.fontColor = color;
        debugStyle.background = UiBuilder.skin.loadDrawable("white");
        return debugStyle;
    }

    public void resizeTo(int width, int height) {
        getViewport().update(width, height, true);
    }

    /** Adds a debug button that runs the action when tapped. */
    public void addButton(String text, Runnable action) {
        // Falls back to a default font on first use when loadFont was never called.
        if (debugStyle == null) loadFont("res/font/fzltzch.ttf", 30, Color.BLUE);
        Label button = new Label(text, debugStyle);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                action.run();
            }
        });
        debugLayer.place(button);
    }

    /** Debug buttons in columns from the top left; build() clears them. */
    public class DebugLayer extends Group {
        private float x, y, columnWidth;

        public void build() {
            clearChildren();
            // Touches on the empty parts of the layer pass through, and only the buttons catch
            // them.
            setTouchable(Touchable.childrenOnly);
            setSize(StageBase.this.getWidth(), StageBase.this.getHeight());
            x = 10;
            y = getHeight() - 150;
            columnWidth = 0;
        }

        void place(Label button) {
            button.pack();
            // E.g. on a 1334-high layer build sets y to 1184, so the first 40-high button lands at
            // y 1134. A button whose bottom would go below 100 starts a new column at x plus the
            // widest button so far plus 10.
            if (y - button.getHeight() < 100) {
                x += columnWidth + 10;
                y = getHeight() - 150;
                columnWidth = 0;
            }
            y -= button.getHeight() + 10;
            button.setPosition(x, y);
            columnWidth = Math.max(columnWidth, button.getWidth());
            addActor(button);
        }
    }
}
