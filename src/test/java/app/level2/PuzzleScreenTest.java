/*
 * Drives the second puzzle's screen, where the player answers a clue by tapping character tiles.
 * The stage is static, so it is started once and shared by every test; enter returns it to the
 * main screen, writes the tier bests, and taps the game button, so the level that loads is the
 * best plus one of the chosen tier. waitClue waits until the screen has picked its first clue.
 * pick taps free tiles character by character, and press holds a click long enough to pass a
 * listener's cooldown. Tests cover right and wrong answers, undo and skip, tips, winning, the last
 * level, level selection and the dictionary.
 */
package app.level2;

import app.TestBase;
import app.calvera.ui.*;
import app.game.GameStage;
import app.game.Session;
import app.ui.actor.layout.Panel;
import com.badlogic.gdx.C;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PuzzleScreenTest extends TestBase {
    static GameStage stage;
    PuzzleScreen s;

    /** Sets the stored tier/best, then taps the game-select button g_cyxxx and waits for the first clue. */
    PuzzleScreen enter(int tier, int best) throws Exception {
        // The stage is created only once, and every later test reuses it.
        if (stage == null) stage = startGame();
        stage.enterScene(new MainScreen());
        frames(1);
        HardLevelState st = Session.get().hardLevelState;
        st.tier = tier;
        // Tier 2's best is fixed at 800, and tier 3's is 1300 unless tier 3 is chosen. Examples:
        // enter(1, 2) loads level 3, and enter(3, 1599) loads level 1600.
        st.tier1Best = tier == 1 ? best : 0;
        st.tier2Best = 800;
        st.tier3Best = tier == 3 ? best : 1300;
        tap(find(stage.getRoot(), "g_cyxxx.png"));
        return waitClue();
    }

    PuzzleScreen waitClue() throws Exception {
        s = (PuzzleScreen) stage.currentScene();
        // Up to 300 waits of 10 ms; frames(0) runs posted work without advancing animation time,
        // and the loop stops once currentItem is set.
        for (int i = 0; i < 300 && s.currentItem == null; i++) {
            Thread.sleep(10);
            frames(0);
        }
        frames(1);
        return s;
    }

    /** Taps an actor after its click listener's cooldown. */
    static void press(Actor a) throws Exception {
        click(a, 510);
        frames(0.1f);
    }

    TileActor free(String ch) {
        // The first tile with the character that is unmarked and still touchable; null if every
        // such tile is used.
        for (TileActor t : s.tiles) if (t.character.equals(ch) && !t.hasMark() && t.isTouchable()) return t;
        return null;
    }

    void pick(String word) throws Exception {
        for (char c : word.toCharArray()) {
            click(free(String.valueOf(c)), 110);
        }
        frames(0.1f);
    }

    void solveAll() throws Exception {
        while (s.collected.size() < s.level.items.length - 1) pick(s.currentItem.name);
        pick(s.currentItem.name);
    }

    @Test
    void rightAnswerSolvesBannerAndShowsNextClue() throws Exception {
        enter(1, 0);
        assertEquals(1, s.level.number);
        assertEquals("【题目】" + s.currentItem.text, s.titleLabel.getText().toString());
        String answer = s.currentItem.name;
        ResultBanner first = s.activeBanner;
        pick(answer);
        assertEquals(answer, first.resultLabel.getText().toString());
        assertEquals(ResultBanner.okColor, first.resultLabel.getColor());
        // A solved banner's tiles can no longer be touched, and their labels have been moved off
        // them.
        for (TileActor t : first.picked) assertFalse(t.isTouchable() || t.label.hasParent());
        assertSame(s.banners.get(1), s.activeBanner);
        assertNotEquals(answer, s.currentItem.name);
        assertEquals("【题目】" + s.currentItem.text, s.titleLabel.getText().toString());
        assertEquals(answer, s.collected.get(0).word);
    }

    @Test
    void wrongAnswerLocksThenClearsPicks() throws Exception {
        enter(1, 0);
        // The first three characters of the answer plus the first character of the next queued
        // clue: a wrong fourth character that is sure to exist among the tiles.
        String wrong = s.currentItem.name.substring(0, 3) + s.queue.get(1).name.charAt(0);
        pick(wrong);
        ResultBanner b = s.activeBanner;
        assertSame(s.banners.get(0), b);
        assertEquals(ResultBanner.failColor, b.resultLabel.getColor());
        // The screen stays locked while the failure is shown, then after 0.6 s it unlocks and
        // every pick is cleared.
        assertEquals(Touchable.disabled, s.getTouchable());
        frames(0.6f);
        assertEquals(Touchable.enabled, s.getTouchable());
        assertTrue(b.picked.isEmpty());
        for (TileActor t : s.tiles) assertFalse(t.hasMark());
    }

    @Test
    void tappingPickedTileUndoesLaterPicksAndChangeSkipsClue() throws Exception {
        enter(1, 0);
        String answer = s.currentItem.name;
        pick(answer.substring(0, 3));
        TileActor second = s.activeBanner.picked.get(1);
        // Tapping the second pick undoes it and every pick after it, which leaves only the first
        // character.
        click(second, 110);
        assertEquals(answer.substring(0, 1), s.activeBanner.resultLabel.getText().toString());
        assertEquals(1, s.tiles.stream().filter(TileActor::hasMark).count());

        LevelLoader.Description next = s.queue.get(1);
        // A skipped clue moves to the end of the queue, and the next queued one becomes current.
        press(s.titleLabel.getParent().getChildren().peek()); // 换题
        assertSame(next, s.currentItem);
        assertEquals(answer, s.queue.getLast().name);
        assertTrue(s.activeBanner.picked.isEmpty());
    }

    @Test
    void tipUsesFreeHintThenCoinsThenSaysNoCoins() throws Exception {
        enter(1, 0);
        HardLevelState st = s.session.hardLevelState;
        // Worked numbers: 1 free hint and coins equal to C.cyxxx_tip; the first tip uses the free
        // hint, the second spends every coin, and the third only shows the toast.
        st.counter.set(1);
        s.session.wallet.coins.set(C.cyxxx_tip);
        press(s.tipBadge);
        frames(1);
        assertEquals(0, st.counter.get());
        assertEquals(C.cyxxx_tip, s.session.wallet.coins.get());
        assertEquals(1, s.collected.size());

        press(s.tipBadge);
        frames(1);
        assertEquals(0, s.session.wallet.coins.get());
        assertEquals(2, s.collected.size());

        press(s.tipBadge);
        assertNotNull(label(stage.getRoot(), "金币不足"));
        assertEquals(2, s.collected.size());

        // The rewarded ad sets the counter to 2 and shows that count on the badge.
        press(s.tipBadge.getParent().getChildren().get(2)); // free tips: the rewarded ad
        assertEquals(2, st.counter.get());
        assertTrue(stage.topWindow() instanceof ItemRewardDialog);
        assertNotNull(label(s.tipBadge, "2"));
    }

    @Test
    void winShowsSuccessAndNextLoadsNextLevel() throws Exception {
        enter(1, 2);
        assertEquals(3, s.level.number);
        solveAll();
        frames(1.2f);
        assertTrue(stage.topWindow() instanceof CySuccessScene);
        assertEquals(3, s.session.hardLevelState.tier1Best);
        // Level 3 is a new best for tier 1, but it is not a multiple of five, so it is not a
        // record.
        assertFalse(s.isNewRecord());

        Panel buttons = (Panel) find((Group) stage.topWindow(), a -> a instanceof Panel);
        // Child 1 of the success scene's button panel is next, and it builds a new screen for
        // level 4.
        press(buttons.getChildren().get(1)); // next
        PuzzleScreen old = s;
        waitClue();
        assertNotSame(old, s);
        assertEquals(4, s.level.number);
        assertNull(stage.topWindow());
    }

    @Test
    void lastLevelNewBestOpensCoinRewardThenAllCleared() throws Exception {
        enter(3, 1599);
        assertEquals(1600, s.level.number);
        solveAll();
        frames(1.8f);
        // 1600 is a new best and a multiple of five, so it is a record, and the coin reward dialog
        // opens.
        assertTrue(s.isNewRecord());
        assertEquals(1600, s.session.hardLevelState.tier3Best);
        assertTrue(stage.topWindow() instanceof DoubleRewardDialog);

        PuzzleScreen old = s;
        s.nextLevel(); // what CySuccessScene's "next" calls
        assertSame(old, stage.currentScene());
        assertNotNull(label(stage.getRoot(), "您已完成所有关卡"));
    }

    @Test
    void menuLevelSelectPagesAndBack() throws Exception {
        enter(1, 47);
        press(s.getChildren().get(1)); // menu
        assertTrue(stage.topWindow() instanceof MenuScene);
        press(label((Group) stage.topWindow(), "选择关卡").getParent());
        LevelSelectScene ls = (LevelSelectScene) stage.topWindow();
        assertEquals(1, ls.currentHard);
        assertNotNull(label(ls, "(47/800)"));
        List<Integer> open = new ArrayList<>();
        // The predicate always returns false, because add returns true, so find walks every actor
        // and collects each integer level tag in order; only levels 31 to 48 carry one, out of 35
        // cells.
        find(ls.currentPage, a -> a.getUserObject() instanceof Integer && !open.add((Integer) a.getUserObject()));
        assertEquals(31, (int) open.get(0));
        assertEquals(48, (int) open.get(open.size() - 1));
        assertEquals(35, ((com.badlogic.gdx.scenes.scene2d.ui.Table) ls.currentPage).getCells().size);

        Group arrows = (Group) find(ls.currentPage, a -> a instanceof Panel);
        // At tier 1 the first arrow (previous) does nothing, and the last arrow moves to tier 2.
        press(arrows.getChildren().first());
        assertEquals(1, ls.currentHard);
        press(arrows.getChildren().peek());
        frames(0.6f);
        assertEquals(2, ls.currentHard);
        assertNotNull(label(ls, "(0/500)"));
        Group page2 = ls.currentPage;
        arrows = (Group) find(page2, a -> a instanceof Panel);
        for (int end : new int[] {0, 1}) {
            // end 0 uses the previous arrow (child 0) and end 1 the next arrow (child 2); the
            // second tap reaches tier 1 or 3, and the opposite arrow on the new page comes back
            // before the slide ends.
            Actor arrow = arrows.getChild(end * 2);
            tap(arrow);
            frames(0.1f);
            tap(arrow); // the page sliding out: there is no difficulty 0 or 4
            frames(0.3f);
            assertEquals(end * 2 + 1, ls.currentHard);
            tap(((Group) find(ls.currentPage, a -> a instanceof Panel)).getChild(2 - end * 2)); // back before the slide ends
            frames(1);
            assertSame(page2, ls.currentPage);
            assertSame(ls, page2.getParent());
        }
        press(arrows.getChildren().peek());
        frames(0.6f);
        assertEquals(3, ls.currentHard);
        arrows = (Group) find(ls.currentPage, a -> a instanceof Panel);
        // Tier 3 is the last, so the next arrow doesn't change the tier.
        press(arrows.getChildren().peek());
        assertEquals(3, ls.currentHard);

        press(ls.getChildren().get(2)); // back
        assertSame(s, stage.currentScene());
        assertNull(stage.topWindow());

        press(s.getChildren().get(1));
        press(label((Group) stage.topWindow(), "选择关卡").getParent());
        ls = (LevelSelectScene) stage.topWindow();
        // pageCache keeps the tier-1 page, and tapping its level 40 loads that level.
        press(find(ls.pageCache.get(1), a -> Integer.valueOf(40).equals(a.getUserObject())));
        waitClue();
        assertEquals(40, s.level.number);
    }

    @Test
    void dictionaryShowsSolvedIdiomsAndReturnsToGame() throws Exception {
        enter(1, 0);
        String answer = s.currentItem.name;
        pick(answer);
        Group side = s.tipBadge.getParent();
        // Child 0 of the side group opens the dictionary, which already lists the answer solved
        // above.
        press(side.getChildren().get(0));
        assertTrue(stage.topWindow() instanceof CyDictionaryScene);
        assertNotNull(label((Group) stage.topWindow(), answer));
        press(((Group) stage.topWindow()).getChildren().get(1)); // back
        assertNull(stage.topWindow());
        assertSame(s, stage.currentScene());
        // Returning from the dictionary keeps the same screen and the banner that was active.
        assertSame(s.banners.get(1), s.activeBanner);
        press(side.getChildren().peek()); // share: logs through the stand-in
    }
}
