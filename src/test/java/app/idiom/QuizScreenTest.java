/*
 * Plays the quiz through the real stage. enter starts the game and opens the quiz from home, and
 * type taps candidate boxes by their text. Tests cover a right answer and moving on, a wrong
 * answer's blink and lock, and the paid hint. They also cover the answer shown after an ad, the
 * fifth-level coin reward, the home confirm and resuming after the stored best.
 */
package app.idiom;

import app.TestBase;
import app.calvera.ui.DoubleRewardDialog;
import app.calvera.ui.MainScreen;
import app.dialog.ConfirmDialog;
import app.game.GameStage;
import app.game.MainGame;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class QuizScreenTest extends TestBase {
    GameStage stage;

    /** Starts the game and taps the 歇后语 button on the game-select screen. */
    QuizScreen enter() {
        stage = startGame();
        openGame("g_xhy.png");
        frames(1);
        return (QuizScreen) stage.currentScene();
    }

    /** Taps a visible candidate box with each character in turn. */
    static void type(QuizScreen q, String[] chars) {
        for (String ch : chars) {
            // Only visible boxes count, since a used box is hidden; with no match, get throws and
            // the test fails.
            tap(q.inputs.stream().filter(b -> b.isVisible() && b.text.equals(ch)).findFirst().get());
        }
    }

    @Test
    void rightAnswerOpensSuccessAndNextGoesOn() {
        QuizScreen q = enter();
        int n = q.level.number;
        assertTrue(shows(q, q.level.title));
        type(q, q.level.extraChars);
        frames(1);
        SuccessDialog d = (SuccessDialog) stage.topWindow();
        Label text = label(d, q.level.title + "--" + q.level.answer);
        // Winning stores the level as the best.
        assertEquals(n, MainGame.instance.idiomScreen.bestLevel);
        // The next button is the Panel child that isn't at x 0.
        Actor next = find(d, a -> a.getParent() instanceof app.ui.actor.layout.Panel && a.getX() > 0);
        Group panel = next.getParent();
        assertTrue(text.getY() > panel.getY() + panel.getHeight(), "answer above the buttons");
        assertTrue(text.getY() + text.getHeight() < text.getParent().getHeight(), "answer inside the dialog");
        tap(next);
        frames(0.5f);
        // Level numbers wrap as n % maxLevel + 1, so the last level is followed by level 1.
        assertEquals(n % QuizLevel.maxLevel + 1, ((QuizScreen) stage.currentScene()).level.number);
    }

    @Test
    void wrongAnswerBlinksLocksAndCellsGiveBack() {
        QuizScreen q = enter();
        String[] wrong = q.level.extraChars.clone();
        String other = Arrays.stream(q.level.chars).filter(c -> !c.equals(wrong[0])).findFirst().get();
        // Swaps the first answer character for a different candidate, so the answer is wrong.
        wrong[0] = other;
        type(q, wrong);
        // Input stays off while the wrong cells blink; after 0.6 s it is back, the overlay is gone
        // and no dialog has opened.
        assertEquals(Touchable.disabled, q.getTouchable());
        int before = q.cells.get(0).getChildren().size;
        frames(0.6f);
        assertEquals(Touchable.enabled, q.getTouchable());
        assertTrue(q.cells.get(0).getChildren().size < before, "blink overlay removed");
        assertNull(stage.topWindow());

        InputBox box = q.cells.get(0).input;
        // Tapping a filled cell empties it, shows its box again and selects the cell.
        tap(q.cells.get(0));
        assertEquals("", q.cells.get(0).text);
        assertTrue(box.isVisible());
        assertSame(q.cells.get(0), q.selectedCell);
    }

    @Test
    void paidHintNeedsCoins() {
        QuizScreen q = enter();
        // One coin short of the hint price gives a toast and no fill.
        MainGame.instance.shop.coins.set(com.badlogic.gdx.C.xhy_tip - 1);
        // The hint button is the grandparent of its gold image.
        tap(img(q, "gold_xiao").getParent().getParent());
        assertTrue(shows(stage.getRoot(), "金币不足"));
        assertEquals("", q.cells.get(0).text);

        MainGame.instance.shop.coins.set(com.badlogic.gdx.C.xhy_tip);
        tap(img(q, "gold_xiao").getParent().getParent());
        // With exactly the price, the first cell is filled, the coins and their label drop to 0,
        // and the selection moves to the second cell.
        assertEquals(q.level.extraChars[0], q.cells.get(0).text);
        assertTrue(q.cells.get(0).filled);
        assertEquals(0, MainGame.instance.shop.coins.get());
        assertEquals("0", q.goldLabel.getText().toString());
        assertSame(q.cells.get(1), q.selectedCell);
    }

    @Test
    void showAnswerAfterAdThenFree() throws InterruptedException {
        QuizScreen q = enter();
        // The first tap goes through the ad and opens tipsDialog showing the first answer
        // character.
        tap(img(q, "btn_pass"));
        frames(0.1f);
        Actor hint = stage.topWindow();
        assertSame(q.tipsDialog, hint);
        assertTrue(shows(hint, q.level.extraChars[0]));
        hint.remove();
        frames(0.5f);
        click(img(q, "btn_pass"), 250); // the button's cooldown after the ad is 200 ms
        // After the cooldown, the same dialog comes back.
        assertSame(hint, stage.topWindow());
    }

    @Test
    void fifthLevelRewardUpdatesCoinsUnderTheSuccessDialog() {
        enter();
        // Winning level 5 with a best of 4 opens the reward dialog above the success dialog.
        QuizLevel.currentLevel = 5;
        MainGame.instance.idiomScreen.bestLevel = 4;
        MainGame.instance.shop.coins.set(10);
        stage.reload();
        frames(1);
        QuizScreen q = (QuizScreen) stage.currentScene();
        type(q, q.level.extraChars);
        frames(1.2f);
        assertTrue(stage.topWindow() instanceof DoubleRewardDialog);
        tap(img(stage.topWindow(), "get_ok_234"));
        // Collecting takes the coins from 10 to 60 and updates the quiz's own label under the
        // dialog.
        assertEquals(60, MainGame.instance.shop.coins.get());
        assertEquals("60", q.goldLabel.getText().toString());
        assertTrue(stage.topWindow() instanceof SuccessDialog);
    }

    @Test
    void homeAsksFirst() {
        QuizScreen q = enter();
        tap(img(q, "btn_home"));
        ConfirmDialog c = (ConfirmDialog) stage.topWindow();
        // The confirm button is the 200-wide group showing that label, not the dialog itself.
        tap(find(c, a -> a instanceof Group && shows(a, "确定") && !(a instanceof ConfirmDialog) && a.getWidth() == 200));
        frames(0.1f);
        assertTrue(stage.currentScene() instanceof MainScreen);
    }

    @Test
    void progressPersistsAndResumesAfterBest() {
        QuizScreen q = enter();
        type(q, q.level.extraChars);
        frames(1);
        int won = q.level.number;
        // A second enter restarts the game, which resumes one past the stored best.
        enter();
        assertEquals(won % QuizLevel.maxLevel + 1, ((QuizScreen) stage.currentScene()).level.number);
    }
}
