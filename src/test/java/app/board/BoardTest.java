/*
 * Drives the block idiom puzzle through the real game stage. Each test calls enter, which resets
 * stored progress, opens the game from the main screen and keeps the stage and the resulting
 * PuzzleScreen in fields that every helper reads. Input goes through drag, which sends a real
 * touch sequence, so the board's own listeners decide which blocks were crossed. After frames has
 * advanced time, the tests check the board through at, and they also check the found chains, the
 * banner, coins and tips in ProgressPrefs, and which window or scene is on top. Other tests check
 * ProgressPrefs' tier bookkeeping and that PuzzleLevel builds the same layout for a given number
 * every time.
 */
package app.board;

import app.TestBase;
import app.calvera.ui.CyDictionaryScene;
import app.calvera.ui.CySuccessScene;
import app.calvera.ui.DoubleRewardDialog;
import app.calvera.ui.ItemRewardDialog;
import app.game.GameStage;
import app.game.Session;
import com.badlogic.gdx.C;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BoardTest extends TestBase {
    /**
     * Both fields are set by enter and read by every helper, so a helper run before enter finds
     * them null.
     */
    GameStage stage;
    PuzzleScreen ps;

    /** Starts the game with no stored block-game progress and taps the block game's button. */
    PuzzleScreen enter() {
        // Tier 1 with best 0 resumes at level 1, as the first test asserts.
        return enter(1, 0);
    }

    /** The same with a stored tier and best of that tier. */
    PuzzleScreen enter(int mode, int best) {
        // The prefs are cleared and rewritten before the game button is tapped, so the screen
        // opens at that tier's best plus one: mode 1 with best 4 opens level 5, while mode 3 with
        // best 800 stays at 800.
        stage = startGame();
        ProgressPrefs p = Session.get().progressPrefs;
        p.clearStored();
        p.hardMode = mode;
        // Only the chosen tier's best is set; the other tiers keep whatever clearStored left.
        if (mode == 1) p.bestHard1 = best;
        if (mode == 2) p.bestHard2 = best;
        if (mode == 3) p.bestHard3 = best;
        openGame("g_cyfkxc.png");
        // Lets the screen's entrance finish before the current scene is read and cast.
        frames(1.5f);
        return ps = (PuzzleScreen) stage.currentScene();
    }

    Block at(int r, int c) {
        // Row 0 is the bottom row: on level 1, 胆小如鼠 sits at row 0.
        return ps.board.pieces[r][c];
    }

    /** Presses the first block and drags to the centre of the last, as a finger would. */
    void drag(Block from, Block to) {
        // Each block's centre goes from block-local to stage coordinates and then to screen
        // coordinates, because the stage's touch methods take screen coordinates.
        Vector2 a = from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2));
        Vector2 b = to.localToStageCoordinates(new Vector2(to.getWidth() / 2, to.getHeight() / 2));
        stage.stageToScreenCoordinates(a);
        stage.stageToScreenCoordinates(b);
        stage.touchDown((int) a.x, (int) a.y, 0, 0);
        // Ten evenly spaced moves cross every block in between instead of jumping to the end; from
        // x=100 to x=400 they land at 130, 160 and so on up to 400.
        for (int i = 1; i <= 10; i++) {
            stage.touchDragged((int) (a.x + (b.x - a.x) * i / 10), (int) (a.y + (b.y - a.y) * i / 10), 0);
        }
        stage.touchUp((int) b.x, (int) b.y, 0, 0);
    }

    void drag(PuzzleLevel.Segment s) {
        // A segment holds four tiles, so a drag from tiles[0] to tiles[3] covers the whole idiom.
        drag(s.tiles[0].block, s.tiles[3].block);
    }

    @Test
    void dragAcrossAnIdiomRemovesItAndFillsTheBanner() {
        enter();
        assertEquals(1, ps.level.number);
        // level 1: 胆小如鼠 is the bottom row, 老马识 above it from column 1
        assertEquals("胆", at(0, 0).tile.text);
        // The x is read before the drag so that the board can later be seen to shift right once
        // the empty column has closed.
        float x = ps.board.getX();
        drag(at(0, 0), at(0, 3));
        // The chain is recorded at touch-up, before any removal animation has run.
        assertEquals("胆小如鼠", ps.foundChains.get(0).word);
        frames(1.5f);
        // the blocks are gone, the others fell and the empty column closed
        assertEquals(8, ps.board.getChildren().size);
        assertEquals("老", at(0, 0).tile.text);
        assertTrue(ps.board.getX() > x);
        // The label that shows the found idiom is the last child of the first banner slot.
        Group slot = (Group) ps.bannerTable.getChild(0);
        Label label = (Label) slot.getChildren().peek();
        assertEquals("胆小如鼠", label.getText().toString());
        assertTrue(label.isVisible());
    }

    @Test
    void wrongDragShakesAndLocksInput() {
        enter();
        // 小如鼠愚 is not an idiom of the level
        drag(at(0, 1), at(0, 4));
        assertTrue(ps.foundChains.isEmpty());
        assertNotNull(image(at(0, 4), "res/cy_fkxc/block_red.png"));
        // Input stays locked while the miss feedback plays, and it is back half a second later.
        assertEquals(Touchable.disabled, ps.board.getTouchable());
        // too short a drag is a miss too
        frames(0.5f);
        assertEquals(Touchable.enabled, ps.board.getTouchable());
        // Columns 0 to 2 hold only three blocks, fewer than an idiom, so nothing is removed and
        // all twelve remain.
        drag(at(0, 0), at(0, 2));
        assertTrue(ps.foundChains.isEmpty());
        assertEquals(12, ps.board.getChildren().size);
    }

    @Test
    void tipUsesFreeTipThenCoinsElseSaysNotEnough() {
        enter();
        ProgressPrefs p = Session.get().progressPrefs;
        // With no free tips, tapping the third child of the tip group's parent grants two free
        // tips and opens an item reward dialog.
        p.freeTips.set(0);
        tap(ps.tipGroup.getParent().getChild(2));
        frames(0.1f);
        assertEquals(2, p.freeTips.get());
        assertTrue(stage.topWindow() instanceof ItemRewardDialog);
        stage.closeWindow();

        // The wallet holds exactly one tip's price, so the paid tip later brings it to zero and
        // the tap after that finds too few coins.
        Session.get().wallet.coins.set(C.cyfk_tip);
        p.freeTips.set(1);
        // A free tip is spent before coins: the count goes from 1 to 0 and the hint becomes the
        // level's first segment.
        tap(ps.tipGroup);
        assertEquals(0, p.freeTips.get());
        assertSame(ps.level.segments.get(0), ps.board.pendingChain);
        drag(ps.board.pendingChain);
        frames(1.5f);
        // With no free tips left, this tap is paid for in coins.
        tap(ps.tipGroup);
        assertEquals(0, Session.get().wallet.coins.get());
        // 胆小如鼠 is gone, 老马识途 doesn't line up yet: the hint is 大智若愚
        assertEquals("大智若愚", ps.board.pendingChain.text);
        // the next touch on the board clears the hint
        frames(0.5f);
        tap(at(0, 0));
        assertNull(ps.board.pendingChain);
        frames(0.5f);
        // With zero coins and no free tip, no hint is set and the not-enough-coins text appears.
        tap(ps.tipGroup);
        assertNull(ps.board.pendingChain);
        assertTrue(shows(stage.getRoot(), "金币不足"));
    }

    /** Clears every idiom the way the player finds them: the hint shows one that lines up, a drag removes it. */
    void solve() {
        // findHint sets pendingChain to a segment that currently lines up, or to null when none
        // does, and the loop stops at null.
        ps.board.findHint();
        while (ps.board.pendingChain != null) {
            drag(ps.board.pendingChain);
            // One second lets the remaining blocks fall before the next hint is searched.
            frames(1);
            ps.board.findHint();
        }
    }

    @Test
    void winRecordsProgressOpensSuccessAndNextLevelResumesAfterRestart() {
        enter();
        int wins = Session.get().stats.wins;
        solve();
        // Gives the win sequence time to record progress and open the success window.
        frames(2);
        assertEquals(3, ps.foundChains.size());
        // Winning level 1 in tier 1 makes that tier's best 1.
        assertEquals(1, Session.get().progressPrefs.bestHard1);
        assertEquals(wins + 1, Session.get().stats.wins);
        assertTrue(stage.topWindow() instanceof CySuccessScene);
        tap(image((Group) stage.topWindow(), "res/cy_com/success_btn_next.png"));
        frames(1.5f);
        ps = (PuzzleScreen) stage.currentScene();
        assertEquals(2, ps.level.number);
        // after a restart the game resumes at best + 1
        PuzzleLevel.setCurrent(1);
        stage = startGame();
        // The button is tapped directly instead of through enter, which would clear the stored
        // progress.
        tap(find(stage.getRoot(), "g_cyfkxc.png"));
        frames(1.5f);
        assertEquals(2, ((PuzzleScreen) stage.currentScene()).level.number);
    }

    @Test
    void newBestAtFiveOpensCoinRewardAndLevel800HasNoNext() {
        enter(1, 4);
        assertEquals(5, ps.level.number);
        // onWin is called directly. Level 5 is a new best at a multiple of five, so the
        // double-reward dialog opens.
        ps.onWin();
        frames(2);
        assertTrue(stage.topWindow() instanceof DoubleRewardDialog);

        enter(3, 800);
        assertEquals(800, ps.level.number);
        // On the last level, nextLevel shows the all-levels-done text and stays on the same
        // screen.
        ps.nextLevel();
        assertTrue(shows(stage.getRoot(), "您已完成所有关卡"));
        assertSame(ps, stage.currentScene());
    }

    @Test
    void recordLevelKeepsEachTiersBestAndFlagsNewBestsAtMultiplesOfFive() {
        ProgressPrefs p = new ProgressPrefs();
        p.clearStored();
        // recordLevel takes the tier from the current level: 305 falls in tier 2 and becomes its
        // best. It is a new multiple of five, so newBest is set.
        PuzzleLevel.setCurrent(305);
        p.recordLevel();
        assertEquals(2, p.hardMode);
        assertEquals(305, p.bestHard2);
        assertTrue(p.newBest);
        // Recording the same level again is not a new best.
        p.recordLevel();
        assertFalse(p.newBest);
        PuzzleLevel.setCurrent(3);
        // Level 3 sets tier 1's best and leaves tier 2's 305 untouched.
        p.recordLevel();
        assertEquals(1, p.hardMode);
        assertEquals(3, p.bestHard1);
        assertEquals(305, p.bestHard2);
        PuzzleLevel.setCurrent(640);
        p.recordLevel();
        assertEquals(3, p.hardMode);
        // onLoaded resumes at the current tier's best plus one, so 640 gives 641, but a best of
        // 800 stays at 800.
        p.onLoaded();
        assertEquals(641, PuzzleLevel.currentLevel);
        p.bestHard3 = 800;
        p.onLoaded();
        assertEquals(800, PuzzleLevel.currentLevel);
    }

    @Test
    void levelLinesGiveTheSameSeededLayoutEveryTime() {
        // Covers the first and last levels and both sides of the 300/301 tier boundary.
        for (int n : new int[] {1, 300, 301, 800}) {
            PuzzleLevel.setCurrent(n);
            // Two calls for the same number must build the same grid.
            PuzzleLevel a = PuzzleLevel.current(), b = PuzzleLevel.current();
            int count = a.idioms.length, tiles = 0;
            assertTrue(count >= 3 && count <= 12);
            // The column count steps with the idiom count: 3 or 4 idioms give 5 columns, 5 or 6
            // give 6, 7 to 9 give 7, and 10 to 12 give 8.
            assertEquals(count <= 4 ? 5 : count <= 6 ? 6 : count <= 9 ? 7 : 8, a.columns);
            for (int r = 0; r < a.rows; r++) {
                for (int c = 0; c < a.columns; c++) {
                    if (a.grid[r][c] == null) continue;
                    tiles++;
                    assertEquals(a.grid[r][c].text, b.grid[r][c].text);
                }
            }
            // Each idiom places exactly four tiles, so the filled cells number four per idiom.
            assertEquals(4 * count, tiles);
        }
    }

    @Test
    void menuContinuesAndDictionaryListsTheFoundIdioms() {
        enter();
        tap(image(ps, "res/cy_com/btn_menu.png"));
        frames(0.5f);
        Group menu = (Group) stage.topWindow();
        // The menu's ok button continues the game and closes the window.
        tap(image(menu, "res/cy_com/get_ok_234.png"));
        frames(0.5f);
        assertNull(stage.topWindow());
        // An idiom is found first, so the dictionary has an entry to show.
        drag(at(0, 0), at(0, 3));
        frames(1.5f);
        tap(image(ps, "res/cy_com/btn_dict.png"));
        frames(0.5f);
        assertTrue(stage.topWindow() instanceof CyDictionaryScene);
        // Once the dictionary has opened, the found chain carries an explanation.
        assertNotNull(ps.foundChains.get(0).explanation);
        // Tapped only to run its handler; nothing is checked afterwards.
        tap(image(ps, "res/cy_com/btn_friend.png"));
    }

    @Test
    void levelSelectShowsTheTierAroundTheBestAndOpensALevel() {
        // Tier 2 with a best of 342.
        enter(2, 342);
        tap(image(ps, "res/cy_com/btn_menu.png"));
        frames(0.5f);
        // The level-select button is reached through the ok button: the ok button's grandparent
        // holds the menu buttons, and child 1 is level select.
        tap(((Group) image((Group) stage.topWindow(), "res/cy_com/get_ok_234.png").getParent().getParent()).getChild(1));
        frames(0.5f);
        LevelSelectScreen ls = (LevelSelectScreen) stage.topWindow();
        assertEquals(2, ls.mode);
        Group page = ls.currentPage;
        // The page that holds level 342 starts at 326.
        assertEquals(326, page.getChild(0).getUserObject());
        // 42 of tier 2's 300 levels are done.
        assertTrue(shows(page, "(42/300)"));
        // Searching by number finds nothing for 344, one past the next playable level, 343.
        assertNull(find(page, 344));
        // Arrow 2 pages forward to tier 3, and a second tap made while the page slides out leaves
        // the mode at 3.
        tap(image(page, "res/cy_com/level_arrow2.png"));
        frames(0.1f);
        tap(image(page, "res/cy_com/level_arrow2.png")); // the page sliding out: there is no mode 4
        frames(1);
        assertEquals(3, ls.mode);
        Group last = ls.currentPage;
        assertTrue(shows(last, "(0/200)"));
        // Arrow 1 goes back. Tapping arrow 2 0.3 s later, before that slide ends, must bring back
        // the same page object, still attached to the screen.
        tap(image(last, "res/cy_com/level_arrow1.png"));
        frames(0.3f);
        tap(image(ls.currentPage, "res/cy_com/level_arrow2.png")); // back before the slide ends
        frames(1);
        assertSame(last, ls.currentPage);
        assertSame(ls, last.getParent());
        tap(image(last, "res/cy_com/level_arrow1.png"));
        frames(1);
        // Back on tier 2, level 343 opens as a new puzzle screen and the selector closes.
        tap(find(ls.currentPage, 343));
        frames(1.5f);
        ps = (PuzzleScreen) stage.currentScene();
        assertEquals(343, ps.level.number);
        assertNull(stage.topWindow());
        // A selector pushed directly and closed with its back button returns to the same puzzle
        // screen.
        ps.navigator.push(ps.createLevelSelect());
        frames(0.5f);
        tap(image((Group) stage.topWindow(), "res/cy_com/dic_back.png"));
        assertNull(stage.topWindow());
        assertSame(ps, stage.currentScene());
    }
}
