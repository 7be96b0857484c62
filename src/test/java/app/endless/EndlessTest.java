/*
 * Plays the endless idiom-chain game: each round puts a head character in the first of four tiles,
 * and the player taps three grid cells to finish an idiom that starts with it. The @BeforeEach
 * enter seeds MathUtils.random, zeroes coins and free tips, and waits for the first round, whose
 * words come from a worker thread. solve picks the candidate with the most follow-up idioms,
 * enters it and waits, so long runs don't dead-end. The tests then check the banner, the coins
 * paid every third idiom, hints, undo and the end dialog.
 */
package app.endless;

import app.TestBase;
import app.calvera.data.ChainRecord;
import app.calvera.ui.CyDictionaryScene;
import app.calvera.ui.MainScreen;
import app.dialog.ConfirmDialog;
import app.game.GameStage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EndlessTest extends TestBase {
    GameStage stage;
    IdiomGameScreen screen;

    @BeforeEach
    void enter() {
        // The fixed seed makes the grid and candidates the same on every run.
        MathUtils.random.setSeed(7);
        stage = startGame();
        openGame("g_cywjjl.png");
        screen = (IdiomGameScreen) stage.currentScene();
        screen.session.wallet.coins.set(0);
        screen.session.progressSaver.freeTips.set(0);
        waitRound();
    }

    /** Waits for the worker thread's words and the tiles' pop-in. */
    void waitRound() {
        // The words come from a worker thread running in real time, so the loop both sleeps and
        // steps frames, up to 300 times, until the screen accepts touches. It then runs 1.3 s for
        // the pop-in.
        for (int i = 0; i < 300 && screen.getTouchable() != Touchable.enabled; i++) {
            sleep(10);
            frames(0.05f);
        }
        frames(1.3f);
    }

    Actor text(Group root, String s) {
        // Only visible labels match, so hidden labels with the same text are skipped.
        return find(root, a -> a instanceof Label && a.isVisible() && ((Label) a).getText().toString().equals(s));
    }

    /** Taps the grid characters after the head, as the player does (grid taps have a 50 ms cooldown). */
    void enter(String word) {
        // Starts at 1 because the head already fills tile 0.
        for (int i = 1; i < 4; i++) {
            String zi = word.substring(i, i + 1);
            // Picks the first visible cell showing the character; get throws if none does.
            EndlessGrid cell = screen.gridCells.stream().filter(g -> g.isVisible() && zi.equals(g.text)).findFirst().get();
            click(cell);
        }
    }

    /** A candidate whose last character still starts unused idioms, so the chain goes on. */
    String chainable() {
        // For each candidate, counts the idioms that start with its last character, leaving out
        // those already solved and the candidate itself. The highest count wins, and a tie keeps
        // the earlier candidate.
        String best = null;
        int most = -1;
        for (String cy : screen.candidates) {
            // The returned list is altered in place by the removals below.
            java.util.List<String> next = IdiomLookup.loadWordsByHead(cy.substring(3));
            for (ChainRecord r : screen.solvedItems) next.remove(r.word);
            next.remove(cy);
            if (next.size() > most) {
                most = next.size();
                best = cy;
            }
        }
        return best;
    }

    String solve() {
        String word = chainable();
        enter(word);
        waitRound();
        return word;
    }

    @Test
    void rightIdiomFliesToBannerAndItsLastCharHeadsNextRound() {
        String head = screen.headChar;
        assertEquals(head, screen.tiles.get(0).label.getText().toString());
        assertTrue(screen.candidates.size > 0);
        for (String cy : screen.candidates) assertTrue(cy.startsWith(head));
        // Fresh grid cells are fully opaque and unscaled.
        for (EndlessGrid g : screen.gridCells) assertTrue(g.getColor().a == 1 && g.getScaleX() == 1);

        String word = solve();
        assertEquals(word, screen.solvedItems.get(0).word);
        assertNotNull(text(screen.banner.table, word));
        // The banner cursor moves one slot per solved idiom.
        assertEquals(1, screen.banner.cursor);
        // The solved idiom's fourth character becomes the next head.
        assertEquals(word.substring(3), screen.headChar);
        assertEquals(word.substring(3), screen.tiles.get(0).text);
        for (String cy : screen.candidates) assertTrue(cy.startsWith(word.substring(3)));
    }

    @Test
    void wrongIdiomBlinksLocksAndTappedTileClearsTheRest() {
        java.util.List<EndlessGrid> cells = screen.gridCells;
        int third = 2;
        while (screen.candidates.contains(screen.headChar + cells.get(0).text + cells.get(1).text + cells.get(third).text, false)) third++;
        for (EndlessGrid g : new EndlessGrid[] {cells.get(0), cells.get(1), cells.get(third)}) {
            click(g);
        }
        assertEquals(Touchable.disabled, screen.getTouchable());
        assertTrue(screen.solvedItems.isEmpty());
        // While it blinks, the last tile holds an image besides its own.
        assertNotNull(find(screen.tiles.get(3), a -> a != screen.tiles.get(3).image && a instanceof com.badlogic.gdx.scenes.scene2d.ui.Image));
        frames(0.6f);
        assertEquals(Touchable.enabled, screen.getTouchable());
        // After 0.6 s input is back and the last tile is down to two children.
        assertEquals(2, screen.tiles.get(3).getChildren().size);

        // Tapping tile 2 keeps tile 1, clears tiles 2 and 3, and makes tile 2 the one to fill
        // next.
        click(screen.tiles.get(2));
        assertTrue(screen.tiles.get(1).isFilled());
        assertFalse(screen.tiles.get(2).isFilled() || screen.tiles.get(3).isFilled());
        assertTrue(cells.get(1).isVisible() && cells.get(third).isVisible());
        assertSame(screen.tiles.get(2), screen.selectedTile);
    }

    @Test
    void everyThirdIdiomPaysAndTheNinthSlidesInANewBanner() {
        Table first = screen.banner.table;
        for (int n = 1; n <= 9; n++) {
            // Idioms 1 to 8 are solved normally, while the ninth is entered by hand so the
            // banner's slide can be watched.
            if (n < 9) solve();
            else {
                enter(chainable());
                float x = first.getX(), tilesY = screen.tiles.get(0).getParent().getY();
                // Steps one frame at a time, for up to two seconds, until a new banner table
                // replaces the first.
                for (int i = 0; i < 120 && screen.banner.table == first; i++) frames(1 / 60f);
                frames(0.2f);
                stage.draw(); // lays the board out, as a frame on screen does
                assertTrue(screen.banner.table.getX() > x, "the new banner comes from the right");
                // The tiles' row must not move while the banner slides.
                assertEquals(tilesY, screen.tiles.get(0).getParent().getY());
                frames(0.4f);
                assertEquals(x, screen.banner.table.getX(), 0.01f);
                waitRound();
            }
            // Ten coins per three idioms: n=3 gives 10, n=8 gives 20 and n=9 gives 30.
            assertEquals(n / 3 * 10, screen.session.wallet.coins.get(), "after " + n);
            if (n % 3 == 0) {
                Group dialog = (Group) stage.topWindow();
                assertInstanceOf(GoldRewardDialog.class, dialog);
                // The dialog's collect button is the last child of its first child.
                tap(((Group) dialog.getChild(0)).getChildren().peek());
                frames(0.1f);
                assertNull(stage.topWindow());
                assertNotNull(text(stage.getRoot(), "获得10个金币"));
            }
        }
        assertEquals(30, screen.coins);
        assertEquals(0, screen.banner.cursor);
        assertNotSame(first, screen.banner.table);
        assertNull(first.getParent());
        assertEquals(3, screen.banner.hitIndexes.size);
    }

    @Test
    void paidCoinLeavesItsSlotWithoutAJump() {
        // With the cursor at 2, advancing is the third idiom, which pays. The coin held as the
        // banner's user object must keep its stage position through it.
        screen.banner.cursor = 2;
        Actor coin = (Actor) screen.banner.currentBanner().getUserObject();
        Vector2 before = coin.localToStageCoordinates(new Vector2(coin.getOriginX(), coin.getOriginY()));
        screen.banner.advance();
        assertEquals(before, coin.localToStageCoordinates(new Vector2(coin.getOriginX(), coin.getOriginY())));
    }

    @Test
    void hintUsesTipThenCoinsAndIsFreeAgainOnlyOncePaid() {
        Group tools = screen.tipBox.getParent();
        // With no coins and no free tips, the tap only shows the not-enough-coins text.
        tap(screen.tipBox);
        frames(0.1f);
        assertNull(stage.topWindow());
        assertNotNull(text(stage.getRoot(), "金币不足"));
        // A click right afterwards must still not open the hint.
        click(screen.tipBox);
        assertNull(stage.topWindow(), "unpaid hint shown free");

        screen.session.wallet.coins.add(30);
        // Thirty coins pay for exactly one hint, so the wallet drops to zero.
        click(screen.tipBox);
        String hint = screen.candidates.first();
        assertNotNull(text((Group) stage.topWindow(), hint));
        assertEquals(0, screen.session.wallet.coins.get());
        stage.closeWindow();
        // Within the same round the paid hint reopens without another charge.
        click(screen.tipBox);
        assertNotNull(text((Group) stage.topWindow(), hint));
        stage.closeWindow();

        solve(); // a new round: a new hint, paid by a free tip
        // The third tool grants two free tips, which are stored in preferences under prefKey.
        tap(tools.getChild(2));
        assertEquals(2, screen.session.progressSaver.freeTips.get());
        assertNotNull(text((Group) stage.topWindow(), "提示+2"));
        frames(0.1f);
        assertEquals(2, Gdx.app.getPreferences(ProgressSaver.class.getName()).getInteger(ProgressSaver.prefKey));
        stage.closeWindow();
        assertNotNull(text(screen.tipBox, "2"));
        // In the new round a free tip pays: the count goes from 2 to 1 and coins stay at 0.
        tap(screen.tipBox);
        assertNotNull(text((Group) stage.topWindow(), screen.candidates.first()));
        assertEquals(1, screen.session.progressSaver.freeTips.get());
        assertEquals(0, screen.session.wallet.coins.get());
        frames(0.1f);
        startGame(); // the count is kept for the next run
        assertEquals(1, app.game.Session.get().progressSaver.freeTips.get());
    }

    @Test
    void undoRefusedOnFirstThenRestoresTheLastHead() {
        // The fourth tool is undo, which is refused on the first idiom.
        Actor undo = screen.tipBox.getParent().getChild(3);
        String head = screen.headChar;
        tap(undo);
        frames(0.1f);
        assertNotNull(text(stage.getRoot(), "第一题不可用"));

        solve();
        click(undo, 1100);
        waitRound();
        // Undo rolls back the banner cursor, the solved list and the head, and the current banner
        // holds one child again.
        assertEquals(0, screen.banner.cursor);
        assertTrue(screen.solvedItems.isEmpty());
        assertEquals(head, screen.headChar);
        assertEquals(1, screen.banner.currentBanner().getChildren().size);
    }

    @Test
    void noIdiomLeftEndsWithResultDialog() {
        screen.startRound("数"); // 数不胜数 and 数一数二 are its idioms; nothing starts with 二
        waitRound();
        enter("数不胜数");
        waitRound();
        assertEquals("[数一数二]", screen.candidates.toString());
        enter("数一数二");
        waitRound();
        Group end = (Group) stage.topWindow();
        assertInstanceOf(EndResultDialog.class, end);
        // The dialog shows the two solved idioms and the zero coins earned.
        assertNotNull(text(end, "2"));
        assertNotNull(text(end, "0"));

        // The button row is the panel's second child: button 1 opens the dictionary and button 0
        // goes home.
        Group buttons = (Group) ((Group) end.getChild(0)).getChild(1);
        tap(buttons.getChild(1));
        assertInstanceOf(CyDictionaryScene.class, stage.topWindow());
        stage.closeWindow();
        tap(buttons.getChild(0));
        assertInstanceOf(MainScreen.class, stage.currentScene());
    }

    @Test
    void homeAsksFirstAndDictionaryListsTheRun() {
        String word = solve();
        // The first tool opens the dictionary, which lists the word just solved.
        tap(screen.tipBox.getParent().getChild(0));
        assertInstanceOf(CyDictionaryScene.class, stage.topWindow());
        assertNotNull(text((Group) stage.topWindow(), word));
        stage.closeWindow();

        // The screen's second child asks for confirmation first and stays on the game until 确定 is
        // tapped.
        tap(screen.getChild(1));
        assertInstanceOf(ConfirmDialog.class, stage.topWindow());
        assertSame(screen, stage.currentScene());
        tap(text((Group) stage.topWindow(), "确定").getParent());
        assertInstanceOf(MainScreen.class, stage.currentScene());
    }
}
