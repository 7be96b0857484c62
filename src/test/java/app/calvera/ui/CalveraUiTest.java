/*
 * Exercises the dictionary screens, success, menu and reward dialogs on the real stage through
 * taps. tapAndRun taps and then runs half a second, so windows finish opening or closing before
 * the next check. Windows pushed through a scene's navigator open over the current scene without
 * replacing it, and they are read back with stage.topWindow. Favourites and the wallet live on
 * Session, so each test clears or sets them first instead of relying on earlier runs.
 */
package app.calvera.ui;

import app.TestBase;
import app.calvera.data.ChainRecord;
import app.game.GameStage;
import app.game.Session;
import app.game.scene.BaseScene;

import com.badlogic.gdx.C;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The dictionary, the shared in-game dialogs and the coin rewards, run on the real stage. */
class CalveraUiTest extends TestBase {

    static void tapAndRun(Actor actor) {
        tap(actor);
        frames(0.5f);
    }

    @Test
    void favouritesListOpensDetailAndUncollectDimsTheTile() {
        GameStage stage = startGame();
        Session.get().favorites.items.clear();
        tapAndRun(image(stage.currentScene(), "res/cy_begin/btn_cycd.png"));
        CalveraListScreen list = (CalveraListScreen) stage.topWindow();
        assertNotNull(label(list, "您还没有收藏过成语，\n关卡中收集的成语会显示在这里。"));
        tapAndRun(image(list, "res/cy_com/dic_back.png"));

        // Two favourites give two tiles in the order they were added, so the first tile is 胆小如鼠.
        Session.get().favorites.add("胆小如鼠");
        Session.get().favorites.add("画蛇添足");
        tapAndRun(image(stage.currentScene(), "res/cy_begin/btn_cycd.png"));
        list = (CalveraListScreen) stage.topWindow();
        assertEquals(2, list.itemTable.getChildren().size);
        Actor tile = list.itemTable.getChildren().get(0);
        tapAndRun(tile);
        CalveraDetailDialog detail = (CalveraDetailDialog) stage.topWindow();
        assertNotNull(label(detail, "胆小如鼠"));
        // Every pinyin letter, tone-marked vowels included, must have a drawable glyph in the
        // label's font; spaces are stripped first.
        BitmapFont.BitmapFontData font = label(detail, "[" + detail.item.pinyin + "]").getStyle().font.getData();
        for (char c : detail.item.pinyin.replace(" ", "").toCharArray()) {
            assertTrue(font.getGlyph(c).width > 0, "the font draws " + c); // dǎn xiǎo rú shǔ: tone letters too
        }
        assertNotNull(label(detail, detail.item.explanation));
        assertTrue(detail.removeButton.isVisible());

        // Uncollecting swaps the remove button for add, shows a toast and dims the list tile to
        // half alpha; collecting again restores full alpha.
        tapAndRun(detail.removeButton);
        assertFalse(Session.get().favorites.contains("胆小如鼠"));
        assertTrue(detail.addButton.isVisible());
        assertNotNull(label(stage.getRoot(), "已删除"));
        assertEquals(0.5f, tile.getColor().a);
        tapAndRun(detail.addButton);
        assertTrue(Session.get().favorites.contains("胆小如鼠"));
        assertEquals(1f, tile.getColor().a);

        // ok closes only the detail, so the list is back on top.
        tapAndRun(image(detail, "res/cy_com/btn_ok_180.png"));
        assertSame(list, stage.topWindow());
        tapAndRun(image(list, "res/cy_com/dic_back.png"));
        assertNull(stage.topWindow());
        assertTrue(stage.currentScene() instanceof MainScreen);
    }

    @Test
    void levelDictionaryLoadsMeaningsOpensDetailAndCollects() {
        GameStage stage = startGame();
        ((MainScreen) stage.currentScene()).openGame("g_cyfkxc.png");
        frames(0.5f);
        Actor game = stage.currentScene();
        Session.get().favorites.remove("大智若愚");
        // The record starts with only its word, and opening the dictionary fills in its
        // explanation on this same object, which is read back through found.
        List<ChainRecord> found = new ArrayList<>(List.of(new ChainRecord("大智若愚")));
        ((BaseScene) stage.currentScene()).navigator.push(new CyDictionaryScene(found, true));
        frames(0.5f);
        CyDictionaryScene dict = (CyDictionaryScene) stage.topWindow();
        String meaning = found.get(0).explanation;
        assertFalse(meaning.isEmpty());
        // The meaning sits inside its row, not below it.
        Label text = label(dict, meaning);
        // A negative y would mean the meaning was laid out below its row.
        assertTrue(text.getY() >= 0, "meaning below its row");

        tapAndRun(text.getParent());
        CalveraDetailDialog detail = (CalveraDetailDialog) stage.topWindow();
        // A detail opened from the level dictionary has no add button.
        assertNull(detail.addButton);
        tapAndRun(image(detail, "res/cy_com/btn_ok_180.png"));
        assertSame(dict, stage.topWindow());

        // The + collects the idiom and swaps to the collected icon, and the dictionary stays on
        // top, so no detail opened.
        tapAndRun(image(dict, "res/cy_com/dic_add.png"));
        assertTrue(Session.get().favorites.contains("大智若愚"));
        assertSame(dict, stage.topWindow(), "the + opened the detail too");
        assertNotNull(image(dict, "res/cy_com/dic_have_add.png"));
        assertNull(image(dict, "res/cy_com/dic_add.png"));

        tapAndRun(image(dict, "res/cy_com/dic_back.png"));
        assertNull(stage.topWindow());
        assertSame(game, stage.currentScene());
    }

    @Test
    void successSceneShowsLevelWordsTipAndGoesNext() {
        GameStage stage = startGame();
        ((MainScreen) stage.currentScene()).openGame("g_cyfkxc.png");
        frames(0.5f);
        GameListener board = (GameListener) stage.currentScene();
        int level = board.getLevel();
        String word = board.getWords()[0];
        Session.get().favorites.remove(word);
        // Coins are set to a known amount so the label's text can be checked.
        Session.get().wallet.coins.set(35);
        // A share URL makes the share button appear, while an empty store URL leaves the rate
        // button out.
        C.share_url = "http://127.0.0.1/share";
        C.store_url = "";
        ((BaseScene) stage.currentScene()).navigator.push(new CySuccessScene(board));
        frames(1f);
        CySuccessScene win = (CySuccessScene) stage.topWindow();
        assertEquals("35", win.coinLabel.getText().toString());
        assertNotNull(label(win, "第" + level + "关"));
        // The countdown shows 5 minus level mod 5, so level 3 reads 2 to go. On a multiple of five
        // the label would read 5 and must be absent.
        assertEquals(level % 5 == 0, label(win, "还差" + (5 - level % 5) + "关可获奖励") == null);
        // Share is offered with its URL set, rate is left out without one.
        assertNotNull(image(win, "res/cy_com/btn_share.png"));
        assertNull(image(win, "res/cy_com/btn_rate.png"));

        // The word's cell shows a question mark until the word is collected, then a star.
        Group cell = label(win, word).getParent();
        assertNotNull(image(cell, "res/cy_com/success_wenhao.png"));
        tapAndRun(cell);
        CalveraDetailDialog detail = (CalveraDetailDialog) stage.topWindow();
        tapAndRun(detail.addButton);
        assertTrue(Session.get().favorites.contains(word));
        assertNotNull(image(cell, "res/cy_com/success_xing.png"));
        assertNull(image(cell, "res/cy_com/success_wenhao.png"));
        tapAndRun(image(detail, "res/cy_com/btn_ok_180.png"));

        // next moves the game on one level and closes the window.
        tapAndRun(image(win, "res/cy_com/success_btn_next.png"));
        assertEquals(level + 1, ((GameListener) stage.currentScene()).getLevel());
        assertNull(stage.topWindow());

        ((BaseScene) stage.currentScene()).navigator.push(new CySuccessScene((GameListener) stage.currentScene()));
        frames(1f);
        tapAndRun(image((Group) stage.topWindow(), "res/cy_com/success_btn_home.png"));
        assertTrue(stage.currentScene() instanceof MainScreen);
    }

    @Test
    void menuContinuesOpensLevelSelectAndGoesHome() {
        GameStage stage = startGame();
        ((MainScreen) stage.currentScene()).openGame("g_cytzjl.png");
        frames(0.5f);
        Actor game = stage.currentScene();
        ((BaseScene) game).navigator.push(new MenuScene((GameListener) game));
        frames(0.5f);
        // Each menu item is tapped through its label's parent: continue closes the menu, level
        // select opens over the same scene, and home goes back to MainScreen.
        tapAndRun(label(stage.getRoot(), "继续游戏").getParent());
        assertNull(stage.topWindow());

        ((BaseScene) game).navigator.push(new MenuScene((GameListener) game));
        frames(0.5f);
        tapAndRun(label(stage.getRoot(), "选择关卡").getParent());
        assertEquals("LevelSelectScreen", stage.topWindow().getClass().getSimpleName());
        assertSame(game, stage.currentScene());

        ((BaseScene) game).navigator.push(new MenuScene((GameListener) game));
        frames(0.5f);
        tapAndRun(label(stage.getRoot(), "返回首页").getParent());
        assertTrue(stage.currentScene() instanceof MainScreen);
        assertNull(stage.topWindow());
    }

    @Test
    void milestoneRewardCreditsOnceAndDoublesThroughTheAd() {
        GameStage stage = startGame();
        Session.get().wallet.coins.set(10);
        // onMilestone opens the double-reward dialog without crediting anything; coins move only
        // on confirm.
        Session.get().platform.onMilestone();
        frames(0.5f);
        DoubleRewardDialog reward = (DoubleRewardDialog) stage.topWindow();
        assertEquals(10, Session.get().wallet.coins.get(), "credited before collect");
        int gold = reward.gold;
        // Doubling changes the label to twice the gold, and confirm credits that amount.
        tapAndRun(reward.doubleButton);
        assertEquals("金币+" + 2 * gold, reward.goldLabel.getText().toString());
        tapAndRun(reward.confirmButton);
        assertEquals(10 + 2 * gold, Session.get().wallet.coins.get());
        assertNull(stage.topWindow());
        assertNotNull(label(stage.getRoot(), "获得" + 2 * gold + "个金币"));

        // Without the ad the plain amount is credited.
        Session.get().platform.onMilestone();
        frames(0.5f);
        tapAndRun(((DoubleRewardDialog) stage.topWindow()).confirmButton);
        assertEquals(10 + 3 * gold, Session.get().wallet.coins.get());
    }

    @Test
    void bonusAndItemRewardDialogsShowAndClose() {
        GameStage stage = startGame();
        Session.get().wallet.coins.set(0);
        // showBonus credits its gold as soon as the dialog opens, before ok is tapped.
        Session.get().platform.showBonus();
        frames(0.5f);
        RewardDialog bonus = (RewardDialog) stage.topWindow();
        assertEquals(bonus.gold, Session.get().wallet.coins.get());
        tapAndRun(image(bonus, "res/cy_com/get_ok_234.png"));
        assertNull(stage.topWindow());
        assertNotNull(label(stage.getRoot(), "获得" + bonus.gold + "个金币"));

        ((BaseScene) stage.currentScene()).navigator.push(new ItemRewardDialog("提示+2", "res/cy_com/icon_tip.png"));
        frames(0.5f);
        Group item = (Group) stage.topWindow();
        assertNotNull(label(item, "提示+2"));
        assertNotNull(image(item, "res/cy_com/icon_tip.png"));
        tapAndRun(image(item, "res/cy_com/get_ok_234.png"));
        assertNull(stage.topWindow());
        assertEquals(bonus.gold, Session.get().wallet.coins.get());
    }
}
