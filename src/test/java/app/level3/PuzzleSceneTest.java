/*
 * Drives the third puzzle, opened from its game-select button: letter tiles are tapped into answer
 * slots. Solving opens a success dialog 0.5 s later and records the best level; a wrong answer
 * briefly locks the scene and shows a blink overlay; tips cost coins, pass shows the answer, and
 * home asks for confirmation. The last test restarts the game to check that play resumes after the
 * stored best.
 */
package app.level3;

import app.TestBase;
import app.calvera.ui.MainScreen;
import app.dialog.ConfirmDialog;
import app.game.GameStage;
import app.game.MainGame;
import com.badlogic.gdx.C;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PuzzleSceneTest extends TestBase {
    GameStage stage;

    /** Starts the game and taps the 脑筋急转弯 button on the game-select screen. */
    PuzzleScene enter() {
        stage = startGame();
        openGame("g_njjzw.png");
        frames(1);
        return (PuzzleScene) stage.currentScene();
    }

    static void type(PuzzleScene p, String[] letters) {
        for (String ch : letters) {
            // Taps the first visible tile for each letter; get() throws if no visible tile carries
            // a letter.
            tap(p.tiles.stream().filter(t -> t.isVisible() && t.letter.equals(ch)).findFirst().get());
        }
    }

    @Test
    void rightAnswerOpensSuccessAndNextGoesOn() {
        PuzzleScene p = enter();
        int n = p.state.number;
        assertTrue(shows(p, p.state.name));
        // After one second the first tile is visible, at a positive scale and fully opaque, so its
        // entry animation has run.
        assertTrue(p.tiles.get(0).isVisible() && p.tiles.get(0).getScaleX() > 0 && p.tiles.get(0).getColor().a == 1);
        type(p, p.state.chars);
        frames(0.4f);
        assertNull(stage.topWindow(), "the success dialog opens 0.5 s after the win");
        frames(0.6f);
        SuccessDialog d = (SuccessDialog) stage.topWindow();
        assertTrue(shows(d, "答案：" + p.state.answer));
        Actor hint = find(d, a -> a instanceof Label && ((Label) a).getText().toString().equals("解释：" + p.state.hint));
        assertEquals(500, hint.getWidth(), 1, "the explanation wraps at 500");
        assertEquals(n, MainGame.instance.progressSave.bestLevel);
        Group box = (Group) d.getChildren().first();
        // A scale of 1 and an alpha of 1 show the dialog's pop-in has finished.
        assertEquals(1, box.getScaleX(), 0.001f);
        assertEquals(1, box.getColor().a, 0.001f);
        // The next button is the Panel child placed right of x = 0.
        tap(find(d, a -> a.getParent() instanceof app.ui.actor.layout.Panel && a.getX() > 0));
        frames(0.5f);
        assertEquals(n + 1, ((PuzzleScene) stage.currentScene()).state.number);
    }

    @Test
    void noExplanationLineWithoutHint() {
        PuzzleScene p = enter();
        // An empty hint is set before the win, so the dialog leaves out the explanation line.
        p.state.hint = "";
        type(p, p.state.chars);
        frames(1);
        assertFalse(shows(stage.topWindow(), "解释："));
    }

    @Test
    void wrongAnswerBlinksLocksAndSlotsGiveBack() {
        PuzzleScene p = enter();
        String[] wrong = p.state.chars.clone();
        // Swaps the first letter for the first tile letter that differs, which makes the answer
        // wrong.
        for (LetterTile t : p.tiles) if (!t.letter.equals(wrong[0])) { wrong[0] = t.letter; break; }
        type(p, wrong);
        assertEquals(Touchable.disabled, p.getTouchable());
        // The slot's child count is taken while the overlay is on, so the later check can see it
        // removed.
        int before = p.slots.get(0).getChildren().size;
        frames(0.6f);
        assertEquals(Touchable.enabled, p.getTouchable());
        assertTrue(p.slots.get(0).getChildren().size < before, "blink overlay removed");
        assertNull(stage.topWindow());

        LetterTile tile = p.slots.get(0).tile;
        // Tapping a filled slot gives its tile back to the tray, empties the slot and makes it the
        // active slot.
        tap(p.slots.get(0));
        assertEquals("", p.slots.get(0).text);
        assertTrue(tile.isVisible());
        assertSame(p.slots.get(0), p.activeSlot);
    }

    @Test
    void tipNeedsCoins() {
        PuzzleScene p = enter();
        Actor tips = img(p, "gold_xiao").getParent().getParent();
        // One coin short of C.xhy_tip: only the toast, and no letter is filled.
        MainGame.instance.shop.coins.set(C.xhy_tip - 1);
        tap(tips);
        assertTrue(shows(stage.getRoot(), "金币不足"));
        assertFalse(p.slots.get(0).isFilled());

        // Exactly C.xhy_tip: the first answer letter fills slot 0, the coins and their label drop
        // to 0, and the cursor moves to slot 1 when there is one.
        MainGame.instance.shop.coins.set(C.xhy_tip);
        tap(tips);
        assertEquals(p.state.chars[0], p.slots.get(0).text);
        assertEquals(0, MainGame.instance.shop.coins.get());
        assertEquals("0", p.coinLabel.getText().toString());
        if (p.slots.size() > 1) assertSame(p.slots.get(1), p.activeSlot);
    }

    @Test
    void passShowsAnswerAfterAdThenFree() throws InterruptedException {
        PuzzleScene p = enter();
        tap(img(p, "btn_pass"));
        frames(0.1f);
        Actor popup = stage.topWindow();
        // The popup shows either the whole answer or its first letter.
        assertTrue(shows(popup, p.state.answer) || shows(popup, p.state.chars[0]));
        popup.remove();
        frames(0.5f);
        // After the first pass the same popup instance opens again without another ad.
        click(img(p, "btn_pass"), 250); // the button's cooldown after the ad is 200 ms
        assertSame(popup, stage.topWindow());
    }

    @Test
    void homeAsksFirst() {
        PuzzleScene p = enter();
        tap(img(p, "btn_home"));
        ConfirmDialog c = (ConfirmDialog) stage.topWindow();
        // The confirm button is found by its width of 200 and its text.
        tap(find(c, a -> a instanceof Group && a.getWidth() == 200 && shows(a, "确定")));
        frames(0.1f);
        assertTrue(stage.currentScene() instanceof MainScreen);
    }

    @Test
    void progressPersistsAndResumesAfterBest() {
        PuzzleScene p = enter();
        type(p, p.state.chars);
        frames(1);
        int won = p.state.number;
        enter();
        // Resumes after the won level and wraps past the last: winning riddle maxLevel leads to
        // riddle 1.
        assertEquals(won % Riddle.maxLevel + 1, ((PuzzleScene) stage.currentScene()).state.number);
    }
}
