/*
 * Scene2d stage for the whole game that layers a debug toolbar, a toast layer and back-key
 * handling over the scenes and windows entered through StageBase. enterScene and enterWindow
 * re-raise the toast group after each change so toasts stay above them. In non-release builds they
 * also attach the debug layer, its buttons and a keyboard shortcut listener to clickable scenes.
 * showToast stacks short-lived labels in that group and pushes older ones upward. The bind methods
 * attach long-press and back-key listeners to actors supplied by callers, and the back-key ones
 * also give those actors keyboard focus.
 */
package app.game;

import app.ui.capture.Screenshot;
import app.calvera.ui.MainScreen;
import app.dialog.ConfirmDialog;
import app.dialog.ExitDialog;
import app.ui.platform.UrlOpener;
import app.ui.UiBuilder;
import app.ui.actor.input.HoldListener;
import app.ui.actor.input.TextInputCallback;
import app.ui.screen.ClickableItem;
import app.ui.screen.PuzzleInfo;
import app.ui.widget.StageBase;

import com.badlogic.gdx.C;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.Viewport;

public class GameStage extends StageBase {


    /**
     * Read at construction, so MainGame's constructor must already have set instance; create()
     * builds this stage only after that.
     */
    private MainGame game = MainGame.instance;
    /**
     * Lets the anonymous listeners below reach the stage, since this inside them would mean the
     * listener itself.
     */
    private GameStage self = this;

    public GameStage(Viewport viewport) {
        super(viewport);
        // Toasts ignore touches so they never block input to the scene beneath, and they draw
        // without a transform matrix of their own.
        toastGroup.setTouchable(Touchable.disabled);
        toastGroup.setTransform(false);
        addActor(toastGroup);
    }

    /**
     * Runs on every clickable-scene entry outside release builds; build() prepares the layer
     * before the buttons are added to it.
     */
    public void addDebugButtons() {
        debugLayer.build();

        addButton("暂时移除", () -> removeTemporarily());

        addButton("返回首页", () -> goHome());

        addButton("重载本场景", this::reload);

        addButton("切换手机大小", () -> switchPhoneSize());

        addButton("看了视频后", () -> onVideoWatched());

        addButton("显示toast", () -> showTestToast());
    }


    private void removeTemporarily() {
        hideDebug();
        // Hides the debug UI for 20 s, then a delayed action on the stage shows it again.
        Action action = Actions.delay(20f, Actions.run(this::showDebug));
        addAction(action);
    }

    private void goHome() {
        self.enterScene(new MainScreen());
    }

    private void switchPhoneSize() {
        UrlOpener.toggleSize();
        // Reload is posted to a later frame so it does not run inside the current button's event
        // handling.
        Gdx.app.postRunnable(this::reload);
    }

    private void onVideoWatched() {
        game.levels.current.resume();
    }

    private void showTestToast() {
        showToast("文本已经复制。");
    }

    /**
     * S, P, R and X are consumed by returning true; any other key returns false and stays
     * unhandled for other listeners.
     */
    InputListener keyListener = new InputListener() {

        @Override
        public boolean keyDown(InputEvent event, int keycode) {
            if (keycode == Input.Keys.S) {
                UiBuilder.debug.debug("toggleTest()");
                toggleTest();
            } else if (keycode == Input.Keys.P) {
                UiBuilder.debug.debug("Screenshot()");
                Screenshot.capture();
            } else if (keycode == Input.Keys.R) {
                UiBuilder.debug.debug("reloadNowScene()");
                reload();
            } else if (keycode == Input.Keys.X) {
                UiBuilder.debug.debug("stage 切换手机大小");
                UrlOpener.toggleSize();
                Gdx.app.postRunnable(self::reload);

            } else {
                return false;
            }
            return true;
        }
    };


    @Override
    public void enterScene(PuzzleInfo scene) {
        super.enterScene(scene);
        // Debug tools are attached only outside release builds and only for ClickableItem scenes;
        // the key listener goes on the scene itself.
        if (!C.release && scene instanceof ClickableItem) {
            addActor(debugLayer);
            addDebugButtons();
            ((ClickableItem) scene).activate();

            scene.addListener(keyListener);
        }
        // addActor moves the existing group to the end of the child list, so toasts sit above the
        // scene just entered.
        addActor(toastGroup);
        toastGroup.toFront();
    }


    @Override
    public void enterWindow(Group window) {
        super.enterWindow(window);
        if (!C.release) {
            // Keeps the debug toolbar above a newly opened window only when that window is a
            // clickable item.
            Actor top = topWindow();
            if (top instanceof ClickableItem) {
                debugLayer.toFront();
            }
        }
        toastGroup.toFront();
    }

    Group toastGroup = new Group();


    private Label.LabelStyle labelStyle;

    public void showToast(String text) {
        UiBuilder.log(text);
        // Built once, as a copy of the skin's style, so setting the toast background does not
        // alter the style the skin shares.
        if (labelStyle == null) {
            Label.LabelStyle ls = UiBuilder.skin.getLabelStyle("res/font/fzltzch.ttf", 28);
            labelStyle = new Label.LabelStyle(ls);
            labelStyle.background = UiBuilder.skin.loadDrawable("res/rainbow/bg_toast.png");
        }

        // Each toast already showing gets a new sequence that pushes it up 68 (50 + 18). Its
        // earlier sequence keeps running, so it is removed by whichever sequence reaches
        // removeActor first. The result is an 18-unit margin beyond the new toast's own 50-unit
        // slide.
        if (toastGroup.hasChildren()) {
            for (Actor child : toastGroup.getChildren()) {
                Action action = Actions.sequence(
                        Actions.moveBy(0, 50 + 18, 0.2f, Interpolation.sineOut),
                        Actions.delay(2f),
                        Actions.fadeOut(1f),
                        Actions.removeActor()
                );
                child.addAction(action);
            }
        }

        UiBuilder.UiFactory.label(text, labelStyle).into(toastGroup).placeAt(UiBuilder.screenWidth / 2f, UiBuilder.screenHeight / 2f);
        Label lastLabel = UiBuilder.UiFactory.lastLabel();

        System.out.println(lastLabel.getHeight());

        // Lifetime is a 0.2 s slide, a 2 s hold and a 1 s fade, 3.2 s in all, after which the
        // label removes itself.
        Action action = Actions.sequence(
                Actions.moveBy(0, 50, 0.2f, Interpolation.sineOut),
                Actions.delay(2f),
                Actions.fadeOut(1f),
                Actions.removeActor()
        );

        // offset(0, -50) starts the label 50 below the centre, and the 50-unit moveBy brings it
        // back to the placed point.
        UiBuilder.UiFactory.offset(0, -50).run(action);
    }


    public void bindDebugInput(Actor actor) {
        // A long press opens a hidden text prompt that switches debug mode on or off
        HoldListener listener = new HoldListener(1200, 5) {
            @Override
            protected void onHold() {
                TextInputCallback input = new TextInputCallback() {
                    @Override
                    public void onInput(String trim) {
                        // Comparing from the literal side keeps a null input from throwing. Any
                        // other input, empty included, forces release mode and hides the debug UI.
                        if ("debughaha".equals(trim)) {
                            C.release = false;
                            self.showDebug();
                            self.reload();
                            UiBuilder.debug.info("开启");
                        } else {
                            C.release = true;
                            self.hideDebug();
                        }
                    }
                };
                // The prompt returns at once; onInput runs later, when the user confirms the
                // dialog.
                Gdx.input.getTextInput(input, "什么也没有", "", "");
            }
        };
        UiBuilder.UiFactory.setActor(actor).onTap(listener);
    }

    public void onAllLevelsCleared() {
        showToast("您已完成所有关卡");
    }


    public void bindBackKey(Group group) {
        // Focus is needed so that keyUp events are delivered to the group's listener.
        self.setKeyboardFocus(group);

        group.addListener(new InputListener() {
            ConfirmDialog confirmDialog;

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                if (UrlOpener.isBackKey(keycode)) {
                    // The dialog is created on the first back press and reused; the hasParent
                    // check keeps a repeated press from stacking a second copy while it is open.
                    if (confirmDialog == null) {
                        String title = "温馨提示";
                        String tip = "您确定要返回主页吗？";
                        Runnable run_yes = () -> goHome();
                        confirmDialog = new ConfirmDialog(title, tip, run_yes);
                    }

                    if (confirmDialog.hasParent()) {
                        UiBuilder.log("确认弹窗已经显示了");
                    } else {
                        self.enterWindow(confirmDialog);
                    }
                }
                // Returns true for every key, not only back, so all key-up events on the group
                // count as handled.
                return true;
            }

            private void goHome() {
                self.enterScene(new MainScreen());
            }
        });
    }

    public void bindBackKeyNoDialog(Group group) {
        self.setKeyboardFocus(group);
        group.addListener(new InputListener() {
            ExitDialog exitDialog;

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                if (UrlOpener.isBackKey(keycode)) {
                    if (exitDialog == null) {
                        exitDialog = new ExitDialog();
                    }
                    if (exitDialog.hasParent()) {
                        UiBuilder.log("确认弹窗已经显示了");
                    } else {
                        self.enterWindow(exitDialog);
                    }
                    // Unlike bindBackKey, only the back key is consumed here; other keys return
                    // false.
                    return true;
                }
                return false;
            }
        });
    }


}
