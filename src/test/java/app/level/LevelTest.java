/*
 * Drives the crossword-style idiom level through the real game stage, from the game-select button
 * through solving, tips, winning, menus and level selection, plus two checks that need no UI.
 * enter wipes stored progress and coins so every test starts on level 1, and ready polls posted
 * work until the board's idiom meanings have arrived. put, solve and solveAll fill cells the way a
 * player does: tap a cell, then tap a visible tray tile with the right letter, then advance frames
 * so the fly-in finishes before anything is asserted. The fields stage and ls are shared by the
 * helpers and are reassigned whenever the scene is rebuilt, so code that runs after reload or
 * navigation re-reads them.
 */
package app.level;

import app.TestBase;
import app.calvera.ui.CyDictionaryScene;
import app.calvera.ui.CySuccessScene;
import app.calvera.ui.DoubleRewardDialog;
import app.calvera.ui.ItemRewardDialog;
import app.calvera.ui.MenuScene;
import app.calvera.ui.RewardDialog;
import app.game.GameStage;
import app.game.Session;
import com.badlogic.gdx.C;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LevelTest extends TestBase {
    /**
     * Replaced by every startGame call in enter, so it always refers to the stage of the current
     * test.
     */
    GameStage stage;
    /**
     * The current level screen; ready and the tests reassign it after any reload or navigation,
     * because those build a new screen.
     */
    LevelScreen ls;

    /** The label under g whose text contains the given text. */
    static Label labelWith(Group g, String text) {
        // Matches by substring, so a search for "2" also matches a label reading "12"; tests pick
        // texts that are unique enough in the searched group.
        return find(g, Label.class, l -> l.getText().toString().contains(text));
    }

    /** Starts the game with no stored crossword progress, no coins, and taps the crossword's button. */
    LevelScreen enter() {
        stage = startGame();
        // Clearing both stored progress records is what makes the first loaded level number 1,
        // which playALevel asserts.
        Session.get().levelProgress.clearStored();
        Session.get().calveraProgress.clearStored();
        // Zero coins makes the first tip tap in tips fall through to the shortage toast.
        Session.get().wallet.coins.set(0);
        openGame("g_cytzjl.png");
        // 1.5 s of frames lets the scene transition finish before the current scene is read.
        frames(1.5f);
        return ls = ready();
    }

    /** The level screen once its idioms' meanings are loaded (off the render thread). */
    LevelScreen ready() {
        ls = (LevelScreen) stage.currentScene();
        // Polls on wall-clock time for up to 5 s, running posted runnables on each pass, because
        // the meanings are filled in by posted work; it stops as soon as answers is non-empty, and
        // if 5 s pass it returns anyway, so later meaning lookups would fail.
        for (long end = System.currentTimeMillis() + 5000; ls.board.answers.isEmpty() && System.currentTimeMillis() < end; )
            runPosted();
        return ls;
    }

    void reload(int level) {
        // The static current level has to be set before stage.reload, because the rebuilt screen
        // loads whatever level is current at that moment.
        IdiomLevel.setCurrentLevel(level);
        stage.reload();
        frames(1.5f);
        // ready re-reads the current scene into ls; without this, ls would still point at the
        // discarded screen.
        ready();
    }

    List<GridCell> cells(IdiomLevel.IdiomChain c) {
        List<GridCell> list = new ArrayList<>();
        // Keeps the chain's tile order, so index 0 is the run's first cell; playALevel relies on
        // this when it leaves open.get(0) for the wrong letter.
        for (IdiomLevel.IdiomTile t : c.tiles) list.add(ls.board.cellMatrix[t.row][t.col]);
        return list;
    }

    /** Taps the cell, then a tray tile with the letter, and lets it fly in. */
    void put(GridCell cell, String letter) {
        // The cell is tapped first so that the cursor sits on it, and the tray tile then flies to
        // that cell.
        tap(cell);
        frames(0.2f);
        for (InputTile t : ls.board.inputTiles) {
            // Only visible tray tiles are considered, and the first one whose text equals the
            // letter is used; if none matches, the test fails with the missing letter.
            if (t.isVisible() && t.text.equals(letter)) {
                tap(t);
                frames(0.6f);
                return;
            }
        }
        fail("no tile " + letter);
    }

    void solve(IdiomLevel.IdiomChain c) {
        // Cells that are already filled are skipped: the given cells, and cells shared with a run
        // that was solved earlier. Without the check, a crossing cell would be put twice and use
        // up a second tray tile.
        for (GridCell g : cells(c)) if (!g.isFilled()) put(g, g.cellData.letter);
    }

    void solveAll() {
        for (IdiomLevel.IdiomChain c : ls.levelState.chains) solve(c);
    }

    static Vector2 center(Actor a) {
        // Converts to stage coordinates so that actors with different parents, such as a cell and
        // the cursor, can be compared.
        return a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
    }

    @Test
    void playALevel() {
        enter();
        PuzzleBoard b = ls.board;
        assertEquals(1, ls.levelState.levelNumber);
        // The last playable cell serves as a blank that is known to be unfilled on a fresh level
        // 1, so it shows the blue background.
        GridCell blank = b.playableGrids.get(b.playableGrids.size() - 1);
        assertNotNull(image(blank, "res/cy_tzjl/blue70.png"));
        IdiomLevel.IdiomTile given = null;
        // Picks the last flagged tile of the first chain; flagged tiles are given letters and show
        // the green background from the start.
        for (IdiomLevel.IdiomTile t : ls.levelState.chains.iterator().next().tiles) if (t.flagged) given = t;
        assertNotNull(image(b.cellMatrix[given.row][given.col], "res/cy_tzjl/green70.png"));

        // Tapping a blank moves the cursor there and the banner shows the meaning of its idiom(s).
        tap(blank);
        frames(0.3f);
        // The cursor's centre must land within 1 stage unit of the tapped cell's centre.
        assertTrue(center(blank).epsilonEquals(center(b.cursor), 1));
        // A cell can sit on a horizontal run, a vertical run or both; the horizontal one is
        // preferred, and its meaning must appear in a banner label.
        IdiomLevel.IdiomChain run = blank.cellData.horizontalChain != null
                ? blank.cellData.horizontalChain : blank.cellData.verticalChain;
        assertNotNull(labelWith(b, b.answers.get(run.text)));

        // A right run is cleared: all cells filled green, the idiom queued for the dictionary.
        solve(run);
        for (GridCell g : cells(run)) assertTrue(g.isFilled());
        assertNotNull(image(blank, "res/cy_tzjl/green70.png"));
        // The first idiom cleared is the first pending dictionary item.
        assertEquals(run.text, ls.pendingItems.get(0).word);

        // A full wrong run is marked red; tapping the cell sends the tile back to the tray.
        IdiomLevel.IdiomChain other = null;
        // Keeps the last chain that still has an unfilled cell, so other is a run that solve(run)
        // left incomplete.
        for (IdiomLevel.IdiomChain c : ls.levelState.chains)
            for (GridCell g : cells(c)) if (!g.isFilled()) other = c;
        List<GridCell> open = new ArrayList<>();
        for (GridCell g : cells(other)) if (!g.isFilled()) open.add(g);
        // Every open cell except the first gets its right letter, so placing one wrong letter in
        // open.get(0) completes the run with a single error.
        for (GridCell g : open.subList(1, open.size())) put(g, g.cellData.letter);
        GridCell wrong = open.get(0);
        // The first visible tray tile whose letter differs from the right one; get() throws if
        // every remaining visible tile carries the right letter.
        String bad = b.inputTiles.stream().filter(t -> t.isVisible() && !t.text.equals(wrong.cellData.letter))
                .findFirst().get().text;
        put(wrong, bad);
        assertTrue(wrong.isMarked());
        assertEquals(GridCell.redColor, labelWith(wrong, bad).getColor());
        tap(wrong);
        frames(0.6f);
        assertFalse(wrong.hasTile());
        assertFalse(wrong.isMarked());
        // The rejected tile must be back in the tray: visible and attached to no grid.
        assertTrue(b.inputTiles.stream().filter(t -> t.text.equals(bad) && t.grid == null).anyMatch(Actor::isVisible));
    }

    @Test
    void nextCellChoice() {
        enter();
        PuzzleBoard b = ls.board;
        // The next free cell of the run comes first; with no other free cell there is none.
        for (GridCell g : b.playableGrids) {
            // For each cell with a next cell that isn't a given one, findNextGrid prefers that
            // next cell.
            if (g.nextCell != null && !g.nextCell.cellData.flagged) assertSame(g.nextCell, b.findNextGrid(g));
        }
        GridCell last = b.playableGrids.getLast();
        // The same tray tile is attached to every cell except the last, only so that those cells
        // count as occupied; with every other cell taken, findNextGrid(last) has nothing left to
        // return.
        for (GridCell g : b.playableGrids) if (g != last) g.attachTile(b.inputTiles.get(0));
        assertNull(b.findNextGrid(last));
    }

    @Test
    void tips() {
        enter();
        PuzzleBoard b = ls.board;
        Actor tipButton = ls.tipGroup;
        // Neither free tips nor coins: a toast, nothing revealed.
        tap(tipButton);
        frames(0.3f);
        assertNotNull(labelWith(stage.getRoot(), "金币不足"));
        assertEquals(0, countFilledPlayable(b));
        // With no free tips, the badge shows the coin price, C.cytz_tip.
        assertNotNull(labelWith(ls.tipGroup, "" + C.cytz_tip));

        // Coins pay for it.
        Session.get().wallet.coins.set(C.cytz_tip + 5);
        tap(tipButton);
        frames(0.6f);
        assertEquals(5, Session.get().wallet.coins.get());
        assertEquals(1, countFilledPlayable(b));

        // Free tips: the rewarded ad gives two, shown on the badge, and they are used first.
        tap(ls.tipGroup.getParent().getChild(2));
        frames(0.3f);
        assertTrue(stage.topWindow() instanceof ItemRewardDialog);
        assertNotNull(labelWith(ls.tipGroup, "2"));
        stage.closeWindow();
        // Free tips are spent before coins: freeTips drops from 2 to 1, coins stay at 5, and a
        // second cell is revealed.
        tap(tipButton);
        frames(0.6f);
        assertEquals(1, Session.get().levelProgress.freeTips.get());
        assertEquals(5, Session.get().wallet.coins.get());
        assertEquals(2, countFilledPlayable(b));
    }

    int countFilledPlayable(PuzzleBoard b) {
        int n = 0;
        for (GridCell[] row : b.cellMatrix)
            for (GridCell g : row) if (g != null && !g.cellData.flagged && g.isFilled()) n++;
        return n;
    }

    @Test
    void winFirstBonusAndNext() {
        enter();
        // With the best at 4, finishing level 5 is a new best, and 5 is the level that offers the
        // first bonus.
        Session.get().levelProgress.bestLow = 4;
        reload(5);
        // Level 5 offers the first bonus once.
        assertTrue(stage.topWindow() instanceof RewardDialog);
        assertFalse(Session.get().calveraProgress.firstBonus);
        stage.closeWindow();
        solveAll();
        // 1.1 s is enough for the success scene to open; the double-reward dialog opens on top of
        // it 0.6 s later.
        frames(1.1f);
        assertTrue(stage.topWindow() instanceof CySuccessScene);
        assertEquals(5, Session.get().levelProgress.bestLow);
        frames(0.6f);
        assertTrue(stage.topWindow() instanceof DoubleRewardDialog);
        stage.closeWindow();
        // The next button belongs to the success scene, which is the top window again once the
        // reward dialog is closed.
        tap(image((Group) stage.topWindow(), "res/cy_com/success_btn_next.png"));
        frames(1.5f);
        ls = (LevelScreen) stage.currentScene();
        assertEquals(6, ls.levelState.levelNumber);
        assertNull(stage.topWindow());

        // Past the last level: the all-cleared notice, no reload.
        reload(3600);
        ls.nextLevel();
        frames(0.3f);
        assertNotNull(labelWith(stage.getRoot(), "您已完成所有关卡"));
        assertSame(ls, stage.currentScene());
    }

    @Test
    void menuAndDictionary() {
        enter();
        solve(ls.levelState.chains.iterator().next());
        // Child 0 of the tip group's parent opens the dictionary, which lists the idiom solved
        // just above.
        tap(ls.tipGroup.getParent().getChild(0));
        frames(0.5f);
        CyDictionaryScene dict = (CyDictionaryScene) stage.topWindow();
        assertNotNull(labelWith(dict, ls.pendingItems.get(0).word));
        stage.closeWindow();

        tap(image(ls, "res/cy_com/btn_menu.png"));
        frames(0.5f);
        assertTrue(stage.topWindow() instanceof MenuScene);
        tap(labelWith((Group) stage.topWindow(), "继续游戏"));
        frames(0.3f);
        assertNull(stage.topWindow());
        tap(image(ls, "res/cy_com/btn_menu.png"));
        frames(0.5f);
        tap(labelWith((Group) stage.topWindow(), "选择关卡"));
        frames(0.5f);
        assertTrue(stage.topWindow() instanceof LevelSelectScreen);
    }

    @Test
    void levelSelect() {
        enter();
        Session.get().levelProgress.bestLow = 47;
        // With the best at 47, the first page of tier 1 starts at 31; 47 is playable, 48 (the next
        // level) pulses, and 49 is not present as a level actor.
        LevelSelectScreen sel = (LevelSelectScreen) ls.createLevelSelect();
        stage.enterWindow(sel);
        frames(0.3f);
        // 35 levels around the best: done and next levels open (the next one pulsing), later ones locked.
        Table page = (Table) sel.currentGroup;
        assertEquals(31, page.getChild(0).getUserObject());
        assertEquals(Touchable.enabled, find(page, 47).getTouchable());
        assertTrue(image((Group) find(page, 48), "res/cy_com/level_effect.png").hasActions());
        assertNull(find(page, 49));
        // Progress text for tier 1, which holds 1200 levels.
        assertNotNull(labelWith(page, "(47/1200)"));
        Actor prev = image(page, "res/cy_com/level_arrow1.png");
        // Tier 1 has no previous tier, so the previous arrow is disabled and dimmed to alpha 0.3.
        assertEquals(Touchable.disabled, prev.getTouchable());
        assertEquals(0.3f, prev.getColor().a, 0.01f);

        tap(image(page, "res/cy_com/level_arrow2.png"));
        frames(0.6f);
        Table page2 = (Table) sel.currentGroup;
        // Tier 2 starts at 1201, and nothing in it has been cleared yet, so it shows 0/1200.
        assertEquals(1201, page2.getChild(0).getUserObject());
        assertNotNull(labelWith(page2, "(0/1200)"));
        tap(image(page2, "res/cy_com/level_arrow2.png"));
        frames(0.1f);
        tap(image(page2, "res/cy_com/level_arrow2.png")); // the page sliding out: there is no tier 4
        frames(1);
        assertEquals(3, sel.currentHard);
        Group page3 = sel.currentGroup;
        tap(image(page3, "res/cy_com/level_arrow1.png"));
        frames(0.3f);
        tap(image(sel.currentGroup, "res/cy_com/level_arrow2.png")); // back before the slide ends
        frames(1);
        // Reversing during a slide leaves the original page current and still attached to the
        // select window.
        assertSame(page3, sel.currentGroup);
        assertSame(sel, page3.getParent());
        tap(image(page3, "res/cy_com/level_arrow1.png"));
        frames(1);
        // page2 is still usable after the round trip, and tapping its level 1201 opens that level
        // and closes the window.
        tap(find(page2, 1201));
        frames(1.5f);
        ls = (LevelScreen) stage.currentScene();
        assertEquals(1201, ls.levelState.levelNumber);
        assertNull(stage.topWindow());

        // The window moves in fives and stops at the tier's last page; the last tier has no next arrow.
        Session.get().levelProgress.bestLow = 1190;
        Session.get().levelProgress.bestHigh = 3600;
        sel = (LevelSelectScreen) ls.createLevelSelect();
        stage.enterWindow(sel);
        frames(0.3f);
        // Worked numbers: best 1190 would put the window past 1200, so it is held at 1166, and
        // 1166 through 1200 is exactly 35 levels, the tier's last page; tier 3 with bestHigh 3600
        // likewise starts at 3566.
        assertEquals(1166, sel.buildLevelTable(1).getChild(0).getUserObject());
        Table last = sel.buildLevelTable(3);
        assertEquals(3566, last.getChild(0).getUserObject());
        assertEquals(Touchable.disabled, image(last, "res/cy_com/level_arrow2.png").getTouchable());
        tap(image(sel, "res/cy_com/dic_back.png"));
        frames(0.3f);
        assertNull(stage.topWindow());
        assertSame(ls, stage.currentScene());
    }

    @Test
    void progressRules() {
        // Runs on a bare LevelProgress with no game stage; recordLevel reads the static current
        // level.
        LevelProgress p = new LevelProgress();
        IdiomLevel.setCurrentLevel(5);
        p.recordLevel();
        assertTrue(p.bonusReady);
        // Recording level 5 a second time is no longer a new best, so the bonus is not offered
        // again.
        p.recordLevel();
        assertFalse(p.bonusReady);
        IdiomLevel.setCurrentLevel(1205);
        // With the tier-2 best at 1200, level 1205 is a new best that is a multiple of five, so
        // the bonus is ready again.
        p.bestMid = 1200;
        p.recordLevel();
        assertEquals(2, p.tier);
        assertTrue(p.bonusReady);
        IdiomLevel.setCurrentLevel(2403);
        // 2403 moves the tier to 3, but it is not a multiple of five, so no bonus.
        p.recordLevel();
        assertEquals(3, p.tier);
        assertFalse(p.bonusReady);
        // onLoaded resumes at the best plus one (2403 → 2404), holds at 3600 once that is the
        // best, and starts at level 1 when the tier is 0.
        p.onLoaded();
        assertEquals(2404, IdiomLevel.currentLevel);
        p.bestHigh = 3600;
        p.onLoaded();
        assertEquals(3600, IdiomLevel.currentLevel);
        p.tier = 0;
        p.onLoaded();
        assertEquals(1, IdiomLevel.currentLevel);
    }

    @Test
    void progressPersistsAcrossRestart() {
        enter();
        solveAll();
        frames(1.5f);
        // freeTips ends at 3 after the restart, and 0.1 s of frames lets the stored write happen
        // before the new game starts.
        Session.get().levelProgress.freeTips.add(3);
        frames(0.1f);
        stage = startGame();
        // startGame again reads the stored state; finishing level 1 must make level 2 the level
        // that is resumed.
        tap(find(stage.getRoot(), "g_cytzjl.png"));
        frames(1.5f);
        assertEquals(2, ((LevelScreen) stage.currentScene()).levelState.levelNumber);
        assertEquals(3, Session.get().levelProgress.freeTips.get());
    }

    @Test
    void parseAndChains() {
        // A row of five gives one run (the first four); a column reads from the top row down;
        // parts without four fields are skipped.
        IdiomLevel l = IdiomLevel.parseLevel("0,7,一,1#1,7,心,0#2,7,一,1#3,7,意,0#4,7,多,1#0,6,言,0"
                + "#0,5,九,1#0,4,鼎,1#bad", 9);
        assertEquals(9, l.levelNumber);
        List<String> texts = new ArrayList<>();
        for (IdiomLevel.IdiomChain c : l.chains) texts.add(c.text);
        // Sorted because the order of chains is not part of the contract.
        texts.sort(null);
        assertEquals(List.of("一心一意", "一言九鼎"), texts);
        // getTile(7, 4) is the part written "4,7", the fifth cell 多, which lies outside the
        // four-letter row run.
        assertNull(l.getTile(7, 4).horizontalChain);
        List<IdiomLevel.IdiomTile> hidden = l.getPlayableTiles();
        // Flag 0 marks a playable hidden tile: 心, 意 and 言; 言 is the last of these in the string
        // and is third.
        assertEquals(3, hidden.size());
        assertEquals("言", hidden.get(2).letter);
    }
}
