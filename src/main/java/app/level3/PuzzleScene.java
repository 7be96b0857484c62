/*
 * Runs one riddle level: build() loads the current Riddle and lays out the header, the tool
 * buttons and the board. Clicks then work through shared state: the slots list, the tiles list,
 * and activeSlot with its cursor image. A tile click fills the active slot, a slot click empties
 * and reselects it, and a hint writes the correct letter into it. Each of these paths ends in
 * advance(), which moves to the first empty slot or, once none is left, calls checkAnswer(). A
 * right answer schedules the ad, the success dialog and an optional milestone reward, while a
 * wrong one shakes every slot.
 */
package app.level3;

import app.game.Sounds;
import app.game.scene.BaseScene;
import app.calvera.ui.MainScreen;
import app.ui.actor.ActorHelper;
import app.ui.actor.listener.ActorClickListener;
import app.ui.actor.layout.Panel;
import app.ui.actor.layout.TextPadding;
import app.util.text.Splitter;
import app.ui.UiBuilder;
import app.ui.screen.ClickableItem;
import app.ui.screen.ScreenRouter;
import app.dialog.ConfirmDialog;

import com.badlogic.gdx.C;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Puzzle screen with one answer slot per letter of state.chars and a fixed 3x6 grid of letter
 * tiles. Once every slot holds a letter, the slot texts are joined in order and compared with
 * state.answer.
 */
public class PuzzleScene extends BaseScene implements ClickableItem, ScreenRouter {
    static Color titleColor = Color.valueOf("a03025");
    static Color answerColor = Color.valueOf("991402");

    /**
     * Riddle loaded in build(): chars sets the slot count, content feeds the tiles, and answer is
     * the string the joined slots must equal.
     */
    Riddle state;
    List<LetterSlot> slots;
    List<LetterTile> tiles;
    /**
     * Slot that tile clicks and hints write into; it is changed through selectSlot() so the cursor
     * image follows it.
     */
    LetterSlot activeSlot;
    /**
     * Highlight image created in buildBoard(); selectSlot() reattaches it to whichever slot is
     * active.
     */
    Actor cursor;
    Label coinLabel;

    @Override
    public void addDebugActions() {
        // Debug shortcuts: the level ones change Riddle.currentLevel and reload, and the hint one
        // calls fillHint() directly, without the coin check in onTipClick().
        navigator.addDebugAction("显示胜利", this::onWin);
        navigator.addDebugAction("上一关", () -> prevLevel());
        navigator.addDebugAction("下一关", () -> nextLevel());
        navigator.addDebugAction("设置关", () -> {
            // Only sets the level number; unlike its neighbours it does not call
            // navigator.reload().
            Riddle.currentLevel = 2728;
        });
        navigator.addDebugAction("使用提示", () -> showHint());
    }

    private void prevLevel() {
        Riddle.currentLevel--;
        navigator.reload();
    }

    private void nextLevel() {
        Riddle.currentLevel++;
        navigator.reload();
    }

    private void showHint() {
        fillHint();
    }

    @Override
    public void build() {
        // Must run first, since buildHeader() and buildBoard() both read state.
        state = Riddle.loadCurrent();
        // Added before the other actors so it draws beneath them.
        UiBuilder.ui.image("res/cy_begin/cybg1.jpg").addTo(this).fillParent();

        buildHeader();
        buildTools();
        buildBoard();
        // Must come after buildHeader(), which assigns coinLabel; called earlier, coinLabel
        // would still be null here.
        refresh();
        navigator.register(this);
        session.platform.analytics.event("njjzw");
    }

    void buildBoard() {
        TextPadding frame = new TextPadding(30, 1);
        UiBuilder.ui.frame("res/cy_xhy/panel.png").addTo(frame);
        Group panel = UiBuilder.ui.group();
        UiBuilder.ui.image("res/cy_njjzw/title.png").addTo(panel).topLeft().offset(40, -45);
        UiBuilder.ui.label(state.name, "res/font/fzltzch.ttf", 32)
                .addTo(panel).color(answerColor).lineWrap(350, 1).center().offset(12, 0);

        Panel slotRow = new Panel(25);
        // One slot per entry of state.chars; with more than five slots the gap drops from 25 to 5,
        // so the row stays narrower.
        int length = state.chars.length;
        slots = new ArrayList<>(length);
        if (length > 5) {
            slotRow.setGap(5);
        }
        for (int i = 0; i < length; i++) {
            final LetterSlot slot = new LetterSlot(this);
            slots.add(slot);
            UiBuilder.ui.wrap(slot).addTo(slotRow)
                    .clickListener(slotClick);
        }
        UiBuilder.ui.wrap(slotRow).fitContent().addTo(frame);
        // Links each slot to its right neighbour, e.g. with 4 slots it links 0 to 1, 1 to 2 and 2
        // to 3, leaving the last slot's nextSlot untouched.
        for (int i = 0; i < length - 1; i++) {
            slots.get(i).nextSlot = slots.get(i + 1);
        }

        Table tileTable = new Table();
        tileTable.defaults().space(20);
        tiles = new ArrayList<>(18);
        // Always builds exactly 18 tiles, using k = 0..17. state.content needs at least 18
        // entries, or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0, k = 0; i < 3; i++) {
            tileTable.row();
            for (int j = 0; j < 6; j++) {
                // k runs row by row, so row i, column j reads content[i * 6 + j]; the second row
                // starts at index 6.
                String letter = state.content[k++];
                LetterTile input = new LetterTile(letter);
                tiles.add(input);
                UiBuilder.ui.wrap(input).inCell(tileTable)
                        .clickListener(tileClick);
            }
        }
        UiBuilder.ui.wrap(tileTable).fitContent().addTo(frame);
        UiBuilder.ui.wrap(frame).fitContent().addTo(this).center();
        // Added after the board so the cursor draws above the slots; lastActor() captures it for
        // selectSlot().
        UiBuilder.ui.image("res/cy_xhy/hover.png").addTo(this);
        cursor = UiBuilder.ui.lastActor();

        // Starts with the first slot active; with an empty state.chars this get(0) throws.
        selectSlot(slots.get(0));

        // tiles pop in with a random delay
        for (Actor c : tileTable.getChildren()) {
            UiBuilder.ui.wrap(c).scale(0f);
            // Each tile waits a random 0 to 0.3 s, then grows from scale 0 to 1 over 0.5 s, so the
            // tiles appear staggered.
            float dt = MathUtils.random(0.3f);
            Action action = Actions.delay(dt, Actions.scaleTo(1, 1, 0.5f, Interpolation.sineOut));
            UiBuilder.ui.runAction(action);
        }
    }

    /**
     * Modal showing the full answer; built and pushed by the pass button's listener in
     * buildTools().
     */
    private static class AnswerPopup extends BaseScene {
        String text;

        public AnswerPopup(String text) {
            this.text = text;
        }

        @Override
        public void build() {
            UiBuilder.ui.frame("res/cy_com/box1.png")
                    .addTo(this).center();
            Group box = UiBuilder.ui.group();

            // Answers over five characters show as a single label; shorter ones get one boxed
            // label per element returned by Splitter.split.
            if (text.length() > 5) {
                UiBuilder.ui.label(text, "res/font/fzltzch.ttf", 50).color(answerColor)
                        .addTo(box).center().offset(0, 40);
            } else {

                Panel letterRow = new Panel(15);
                String[] arr = Splitter.split(text);
                for (String s : arr) {
                    UiBuilder.ui.frame("res/cy_xhy/fk1.png").addTo(letterRow);
                    Group fk = UiBuilder.ui.group();
                    // Each label goes into the box frame just added for it and is centred there.
                    UiBuilder.ui.label(s, "res/font/fzltzch.ttf", 56).addTo(fk)
                            .color(answerColor).center();
                }
                UiBuilder.ui.wrap(letterRow).fitContent()
                        .addTo(box).center().offset(0, 40);
            }
            UiBuilder.ui.image("res/cy_com/get_ok_234.png").addTo(box)
                    .bottomCenter().bottomMargin(55)
                    .clickable();
            // The OK image removes the popup from its parent, which dismisses it.
            UiBuilder.ui.onClick(this::remove);
        }
    }

    void selectSlot(LetterSlot slot) {
        // Sets the target for later tile clicks and hints, and moves the cursor onto that slot.
        activeSlot = slot;
        UiBuilder.ui.wrap(cursor).attachTo(slot);
    }

    /**
     * Also returns true when slots is empty.
     */
    boolean allFilled() {
        for (LetterSlot slot : slots) {
            if (!slot.isFilled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Picks the first empty slot in order, not the one after the current slot: with slots 0 and 2
     * empty and slot 1 just filled, slot 0 is selected.
     */
    void advance() {
        if (!allFilled()) {
            for (LetterSlot slot : slots) {
                if (!slot.isFilled()) {
                    selectSlot(slot);
                    break;
                }
            }
        } else {
            checkAnswer();
        }
    }

    void checkAnswer() {
        UiBuilder.debug.debug("判断对错");

        // Touch is disabled before the comparison, and the correct branch does not turn it back
        // on.
        ActorHelper.disableTouch(this);
        // Joins slot texts in slot order, e.g. slots holding A, B and C form ABC, which must equal
        // state.answer exactly.
        StringBuilder sb = new StringBuilder(state.chars.length);
        for (LetterSlot slot : slots) {
            sb.append(slot.text);
        }
        String answer = sb.toString();
        if (answer.equals(state.answer)) {
            onWin();
        } else {
            UiBuilder.debug.debug("错");
            Sounds.playError();
            ActorHelper.disableTouchTemporarily(this, 0.5f);
            for (LetterSlot slot : slots) {
                slot.shakeWrong();
            }
        }
    }

    void onWin() {
        // Called before justReachedMilestone is read below.
        session.progressSave.checkProgress();
        session.stats.recordWin();

        // Timeline from the win: showAd at 0.3 s, then showSuccess at 0.5 s.
        SequenceAction action = Actions.sequence(
                Actions.delay(0.3f),
                Actions.run(this::showAd),
                Actions.delay(0.2f),
                Actions.run(this::showSuccess)
        );
        // Appended to the end of the sequence, so the milestone reward is granted 0.5 s after
        // showSuccess, at about 1.0 s, and only on a milestone.
        if (session.progressSave.justReachedMilestone) {
            Action action2 = Actions.delay(0.5f, Actions.run(this::grantMilestoneReward));
            action.addAction(action2);
        }
        // Runs as one of this scene's actions, so the timeline advances with the scene's act().
        addAction(action);
    }

    private void showAd() {
        session.platform.ads.showInterstitial();
    }

    private void showSuccess() {
        Sounds.playRight();
        // The dialog is given this scene so it can read state for the answer and hint.
        navigator.push(new SuccessDialog(this));
    }

    private void grantMilestoneReward() {
        session.platform.onMilestone();
    }

    void buildHeader() {
        UiBuilder.ui.image("res/cy_com/btn_home.png")
                .addTo(this).topRight()
                .offset(-20, -20).clickable();
        // Home only opens a confirmation; goHome() runs only through the dialog's confirm
        // callback.
        UiBuilder.ui.onClick(this::onHomeClick);

        UiBuilder.ui.frame("res/cy_com/gold_group.png").addTo(this).topLeft().offset(20, -35);
        Group goldGroup = UiBuilder.ui.group();
        UiBuilder.ui.label("0", "res/font/fzltzch.ttf", 32)
                .color(titleColor)
                .addTo(goldGroup)
                .center().offset(20, 0);


        // Read right after the "0" label is built. refresh() later replaces that text with the
        // coin count.
        coinLabel = UiBuilder.ui.labelActor();
        // Level number from state, e.g. number 12 formats as 第12关.
        String s = String.format("第%d关", state.number);
        UiBuilder.ui.label(s, "res/font/fzltzch.ttf", 40)
                .color(titleColor)
                .addTo(this).top().offset(32, -45);

    }

    private void onHomeClick() {
        Sounds.playClick();

        String title = "退出确认";
        String content = "您确定要返回首页吗？";
        Runnable quit = this::goHome;
        ConfirmDialog window = new ConfirmDialog(title, content, quit);
        navigator.push(window);
    }

    private void goHome() {
        // Uses replace rather than push, unlike the dialogs this scene opens.
        navigator.replace(new MainScreen());
    }

    private void buildTools() {
        Panel buttonPanel = new Panel(90, 2);

        UiBuilder.ui.button("res/cy_com/btn_tips.png")
                .addTo(buttonPanel).clickable();
        UiBuilder.ui.clickListener(new ActorClickListener(this::onTipClick));
        Group btn_tip = UiBuilder.ui.group();
        UiBuilder.ui.frame("res/cy_com/gold_xiao.png")
                .addTo(btn_tip)
                .right().offset(-14, 40);
        Group dot = UiBuilder.ui.group();
        // Label text is C.xhy_tip, the same value onTipClick() passes to consume().
        UiBuilder.ui.label(C.xhy_tip + "", "res/font/fzltzch.ttf", 22)
                .tint("92fbd7").addTo(dot)
                .middle().offset(dot.getWidth() + 2, 2);

        UiBuilder.ui.image("res/cy_xhy/btn_pass.png").addTo(buttonPanel).clickable();

        if (C.review) {
            UiBuilder.ui.hide();
        }
        // The first click passes showPopup to showRewarded; once the popup exists, later clicks
        // push that same popup again without another ad.
        UiBuilder.ui.clickListener(new ActorClickListener(2000) {
            AnswerPopup popup;

            void showPopup() {
                popup = new AnswerPopup(state.answer);
                navigator.push(popup);

                setCooldown(200);
            }

            @Override
            public void onClick(Actor actor) {
                // popup is kept after it is first built, so it is reused from then on.
                if (popup != null) {
                    navigator.push(popup);
                } else {
                    //显示广告
                    session.platform.ads.showRewarded(this::showPopup);
                }
            }
        });

        UiBuilder.ui.image("res/cy_com/btn_friend.png").addTo(buttonPanel).clickable();
        UiBuilder.ui.onClick(this::onFriendClick);

        UiBuilder.ui.wrap(buttonPanel).fitContent().addTo(this)
                .bottomCenter().bottomMargin(5);
    }

    /**
     * A hint is spent only on an empty active slot. If consume() fails, 金币不足 shows. On a filled
     * slot the click only plays a sound.
     */
    private void onTipClick() {
        if (activeSlot != null && !activeSlot.isFilled()) {
            if (session.wallet.coins.consume(C.xhy_tip)) {
                fillHint();
                // Updates the coin label after a successful spend.
                refresh();
            } else {
                navigator.toast("金币不足");
            }
        } else {
            Sounds.playClick();
        }
    }

    private void onFriendClick() {
        Sounds.playClick();
        session.platform.share("");
    }

    @Override
    public void refresh() {
        coinLabel.setText(session.wallet.coins.get());
    }

    void fillHint() {
        // The hint letter comes from the same index in state.chars, e.g. if the active slot is
        // slot 2 it takes chars[2].
        int i = slots.indexOf(activeSlot);
        String letter = state.chars[i];
        activeSlot.markCorrect(letter);
        // Hides the first visible tile with that letter so it can't be placed again; if none
        // matches, every tile stays as it is.
        for (LetterTile tile : tiles) {
            if (tile.letter.equals(letter) && tile.isVisible()) {
                tile.setVisible(false);
                break;
            }
        }
        // The hint sound plays only while slots remain empty; after the last slot, advance() goes
        // straight to checkAnswer().
        if (!allFilled()) {
            Sounds.playFile("tishi.mp3");
        }
        advance();
    }

    ActorClickListener slotClick = new ActorClickListener() {
        @Override
        public void onClick(Actor a) {
            LetterSlot slot = (LetterSlot) a;
            // A filled slot is emptied and made active; an empty one is just selected.
            if (slot.isFilled()) {
                slot.clearLetter();
            }
            Sounds.playFile("bu.mp3");
            selectSlot(slot);
        }
    };
    ActorClickListener tileClick = new ActorClickListener() {
        @Override
        public void onClick(Actor a) {
            // Tiles do nothing while the active slot is filled; a slot must be clicked to empty it
            // first.
            if (activeSlot == null || activeSlot.isFilled()) {
                return;
            }
            LetterTile tile = (LetterTile) a;
            System.out.println(tile.letter);
            Sounds.playFile("click_zi.mp3");
            activeSlot.fill(tile);
            advance();
        }
    };
}
