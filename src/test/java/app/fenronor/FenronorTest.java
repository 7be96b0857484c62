/*
 * Drives the poem-tile game through the real stage. enter seeds the stored mode and best, opens
 * the game from the home screen and keeps the scene in fs, which the helpers read for cells,
 * targets and steps. Tests cover swapping and locking, winning with saved progress, and running
 * out of steps. They also cover free and paid hints, the translation toggle, level-select paging,
 * and how ProgressScreen maps a level number to its mode and resume point.
 */
package app.fenronor;

import app.TestBase;
import app.calvera.ui.ItemRewardDialog;
import app.calvera.ui.MainScreen;
import app.calvera.ui.MenuScene;
import app.game.Coins;
import app.game.GameStage;
import app.game.Session;
import app.ui.actor.layout.Panel;
import com.badlogic.gdx.C;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FenronorTest extends TestBase {
    GameStage stage;
    /**
     * The scene opened by the latest enter; every helper reads it.
     */
    FenroNorScene fs;

    /** Starts the game with the given stored progress and taps the poem game's button. */
    FenroNorScene enter(int mode, int best1) {
        stage = startGame();
        ProgressScreen p = Session.get().progressScreen;
        // Clears stored progress first, so progress saved by earlier tests doesn't change which
        // level opens.
        p.clearStored();
        p.mode = mode;
        p.bestHard1 = best1;
        openGame("g_sctk.png");
        frames(1.5f);
        return fs = (FenroNorScene) stage.currentScene();
    }

    /**
     * The character a cell must end up holding: the original tile at the cell's row and column in
     * the level.
     */
    String target(GridCell g) {
        return fs.level.lines.get(g.row)[g.col].original;
    }

    /** Taps the first open cell, then the cell holding its character, which moves into place; returns that cell. */
    GridCell solveOne() {
        GridCell g1 = fs.remainingGrids.get(0), g = null;
        // Keeps the last remaining cell, other than g1, whose text is g1's target.
        for (GridCell c : fs.remainingGrids) if (c != g1 && c.text.equals(target(g1))) g = c;
        click(g1);
        click(g);
        frames(1);
        return g;
    }

    Coins coins() {
        return Session.get().wallet.coins;
    }

    Group hintBar() {
        return fs.tipBox.getParent();
    }

    @Test
    void swapSelectsCancelsAndLocksCells() {
        enter(1, 0);
        // Mode 1 with best 0 opens level 1.
        assertEquals(1, fs.level.number);
        GridCell g1 = fs.remainingGrids.get(0);
        click(g1);
        assertSame(g1, fs.selectedGrid);
        // A second tap on the selected cell cancels the selection and costs no step.
        click(g1);
        assertNull(fs.selectedGrid);
        assertEquals(0, fs.steps);
        GridCell placed = solveOne();
        assertEquals(1, fs.steps);
        assertFalse(fs.remainingGrids.contains(placed));
        // A placed cell leaves remainingGrids and loses its listeners, so it can't be tapped
        // again.
        assertEquals(0, placed.getListeners().size);
        assertEquals("步数：1/" + fs.maxSteps, fs.stepLabel.getText().toString());
    }

    @Test
    void winShowsSuccessSavesProgressAndNextLoadsTheNextLevel() {
        enter(1, 0);
        while (!fs.remainingGrids.isEmpty()) solveOne();
        assertTrue(fs.steps <= fs.maxSteps);
        frames(3);
        SuccessScene ss = (SuccessScene) stage.topWindow();
        // Blanks the share link, sets a store link and builds a second success window. Both fields
        // are restored before asserting; with only a store link, the window's child 3 holds one
        // button.
        String share = C.share_url, store = C.store_url;
        C.share_url = "";
        C.store_url = "http://127.0.0.1/store";
        SuccessScene rateOnly = new SuccessScene(fs.level, fs);
        stage.enterWindow(rateOnly);
        C.share_url = share;
        C.store_url = store;
        assertEquals(1, ((Group) rateOnly.getChild(3)).getChildren().size);
        stage.closeWindow();
        // These labels belong to the success window opened by the win, not the one built above.
        assertNotNull(label(ss, "还差4关可获奖励"));
        assertNotNull(label(ss, "梅花\n王安石"));
        assertNotNull(label(ss, fs.level.translation));
        // Child 1 of the success window's child 4 moves on: it closes the window and loads level
        // 2.
        click(((Group) ss.getChild(4)).getChild(1));
        frames(1);
        assertNull(stage.topWindow());
        assertEquals(2, ((FenroNorScene) stage.currentScene()).level.number);
        // A fresh ProgressScreen reads what the win stored: best 1 in mode 1.
        ProgressScreen saved = new ProgressScreen();
        saved.restore();
        assertEquals(1, saved.bestHard1);
    }

    @Test
    void outOfStepsOpensFailDialogResumeReturnsExitGoesHome() {
        enter(1, 0);
        // Swaps two cells where neither lands on its target, so each pair of taps spends a step
        // without progress until the budget is used.
        while (fs.steps < fs.maxSteps) {
            GridCell a = fs.remainingGrids.get(0), b = null;
            for (GridCell g : fs.remainingGrids)
                if (g != a && !g.text.equals(target(a)) && !a.text.equals(target(g))) b = g;
            click(a);
            click(b);
            frames(1);
        }
        FailDialog fail = (FailDialog) stage.topWindow();
        Group buttons = (Group) fail.getChild(0);
        // Child 2 of the fail dialog's button group resumes: the dialog closes and the same scene
        // stays.
        click(buttons.getChild(2));
        frames(0.2f);
        assertNull(stage.topWindow());
        assertSame(fs, stage.currentScene());

        // a hint re-runs the check while steps equal the budget and opens the dialog again
        coins().set(100);
        click(fs.tipBox);
        frames(1);
        fail = (FailDialog) stage.topWindow();
        // Child 1 of the buttons leaves the game for the home screen.
        click(((Group) fail.getChild(0)).getChild(1));
        frames(0.2f);
        assertTrue(stage.currentScene() instanceof MainScreen);
    }

    @Test
    void tipUsesFreeHintThenCoinsElseToast() {
        enter(1, 0);
        // One free hint and 30 coins. The first tip uses the free hint and keeps the coins; the
        // second takes all 30 coins; the third has neither and only shows a toast.
        fs.session.progressScreen.freeHints.set(1);
        coins().set(30);
        int left = fs.remainingGrids.size();
        click(fs.tipBox);
        frames(1);
        assertEquals(0, fs.session.progressScreen.freeHints.get());
        assertEquals(30, coins().get());
        assertTrue(fs.remainingGrids.size() < left);
        left = fs.remainingGrids.size();
        click(fs.tipBox);
        frames(1);
        assertEquals(0, coins().get());
        assertTrue(fs.remainingGrids.size() < left);
        left = fs.remainingGrids.size();
        // Hints place cells without counting steps.
        assertEquals(0, fs.steps);
        click(fs.tipBox);
        frames(0.1f);
        assertEquals(left, fs.remainingGrids.size());
        assertNotNull(label(stage.getRoot(), "金币不足"));

        // Child 2 of the hint bar grants three free hints and opens the reward dialog.
        click(hintBar().getChild(2));
        frames(0.5f);
        assertEquals(3, fs.session.progressScreen.freeHints.get());
        assertTrue(stage.topWindow() instanceof ItemRewardDialog);
    }

    @Test
    void translationIsRevealedOnceThenToggles() {
        enter(1, 0);
        // The first tap swaps the title for the translation and leaves the button checked; later
        // taps only toggle between the two.
        click(fs.hintButton);
        assertFalse(fs.titleLabel.isVisible());
        assertEquals(fs.level.translation, fs.translationLabel.getText().toString());
        // in place of the title
        assertEquals(fs.titleLabel.getY(Align.center) - 14, fs.translationLabel.getY(Align.center), 1);
        assertTrue(fs.hintButton.isChecked());
        click(fs.hintButton);
        assertTrue(fs.titleLabel.isVisible());
        assertFalse(fs.translationLabel.isVisible());
        click(fs.hintButton);
        assertTrue(fs.translationLabel.isVisible());
    }

    LevelSelectScreen openLevelSelect() {
        // Child 1 of the scene opens the menu; the level-select entry is the parent of its label.
        click(fs.getChild(1));
        frames(0.5f);
        MenuScene menu = (MenuScene) stage.topWindow();
        click(label(menu, "选择关卡").getParent());
        frames(0.5f);
        return (LevelSelectScreen) stage.topWindow();
    }

    @Test
    void menuOpensLevelSelectWhoseLevelsPagesAndBackWork() {
        // Best 47 in mode 1 opens level 48.
        enter(1, 47);
        assertEquals(48, fs.level.number);
        click(openLevelSelect().getChild(2));
        frames(0.2f);
        assertNull(stage.topWindow());
        assertSame(fs, stage.currentScene());

        LevelSelectScreen ls = openLevelSelect();
        // three rows before the best: 31..65, cleared up to 47 and 48 next
        assertNull(find(ls, 30));
        assertNull(find(ls, 49));
        assertNotNull(find(ls, 31));
        Actor next = find(ls, 48);
        // The mode arrows are the grandparent group of the progress label; child 2 moves to the
        // next mode.
        Group arrows = (Group) label(ls, "(47/400)").getParent().getParent();
        click(arrows.getChild(2));
        frames(1);
        assertEquals(2, ls.hard);
        assertNotNull(label(ls, "(0/400)"));
        // Paging replaces the page: level 48's button is off the stage and mode 2 starts at 401.
        assertNull(next.getStage());
        assertNotNull(find(ls, 401));
        // previousPage is the mode-2 page. After sliding on to mode 3 and tapping back before the
        // slide ends, this same page must be in place and attached again.
        Group page2 = ls.previousPage;
        Actor nextArrow = ((Group) label(page2, "(0/400)").getParent().getParent()).getChild(2);
        click(nextArrow);
        frames(0.1f);
        click(nextArrow); // the page sliding out: there is no mode 4
        frames(0.3f);
        assertEquals(3, ls.hard);
        click(((Group) find(ls.previousPage, a -> a instanceof Panel)).getChild(0)); // back before the slide ends
        frames(1);
        assertSame(page2, ls.previousPage);
        assertSame(ls, page2.getParent());
        // Child 0 of the arrows goes back to mode 1, where the earlier level-48 button works again
        // and opens a new game scene.
        click(((Group) label(ls, "(0/400)").getParent().getParent()).getChild(0));
        frames(1);
        assertEquals(1, ls.hard);
        click(next);
        frames(0.5f);
        assertNotSame(fs, stage.currentScene());
        assertEquals(48, ((FenroNorScene) stage.currentScene()).level.number);
    }

    @Test
    void savedModeAndBestGiveTheOpeningLevel() {
        enter(2, 0);
        // Mode 2 with best 0 opens 401, the first level of that mode.
        assertEquals(401, fs.level.number);
        fs.session.progressScreen.bestHard2 = 450;
        fs.session.progressScreen.writeNow();
        // A restart reads the written best of 450 and opens 451.
        stage = startGame();
        openGame("g_sctk.png");
        frames(1.5f);
        assertEquals(451, ((FenroNorScene) stage.currentScene()).level.number);
    }

    @Test
    void updateBestFollowsTheModeOfTheLevelAndOnLoadedResumes() {
        ProgressScreen p = new ProgressScreen();
        p.bestHard2 = 400;
        p.bestHard3 = 800;
        FenronorLevel.setCurrent(405);
        // Level 405 belongs to mode 2, so updateBest switches the mode and raises bestHard2 from
        // 400, flagging a record.
        p.updateBest();
        assertEquals(2, p.mode);
        assertEquals(405, p.bestHard2);
        assertTrue(p.newRecord);
        FenronorLevel.setCurrent(403);
        // A lower level keeps the best and clears the record flag.
        p.updateBest();
        assertEquals(405, p.bestHard2);
        assertFalse(p.newRecord);
        // onLoaded resumes one past the current mode's best: 405 gives 406.
        p.onLoaded();
        assertEquals(406, FenronorLevel.currentLevel);
        FenronorLevel.setCurrent(1000);
        // Level 1000 is in mode 3 and has no next level, so onLoaded stays on it and advance
        // returns false.
        p.updateBest();
        p.onLoaded();
        assertEquals(3, p.mode);
        assertEquals(1000, FenronorLevel.currentLevel);
        assertFalse(FenronorLevel.advance());
    }

    @Test
    void levelsParseAndShuffleTheSameWayEachTime() {
        // Level 801 is parsed twice; both copies must shuffle their tiles identically.
        FenronorLevel.setCurrent(801);
        FenronorLevel a = FenronorLevel.current(), b = FenronorLevel.current();
        assertEquals(8, a.lines.size());
        assertTrue(a.hasLongLine);
        // The swap count grows with the number of characters but never drops below six: 30
        // characters give max(5, 10) + 1 = 11, and 12 give max(5, 4) + 1 = 6.
        assertEquals(Math.max(5, a.charCount / 3) + 1, a.swapCount);
        int unsolved = 0;
        for (int r = 0; r < a.lines.size(); r++) {
            for (int c = 0; c < a.lines.get(r).length; c++) {
                FenronorLevel.Tile t = a.lines.get(r)[c];
                assertEquals(t.shown, b.lines.get(r)[c].shown);
                // Punctuation tiles start solved, so they are never counted in unsolved.
                if (t.punctuation) assertTrue(t.isSolved());
                if (!t.isSolved()) unsolved++;
            }
        }
        assertEquals(unsolved, a.unsolved);
        assertTrue(unsolved > 0);
    }
}
