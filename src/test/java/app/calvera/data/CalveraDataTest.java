/*
 * Checks how the idiom repository maps and caches records, and that favourites and coins held on
 * the Session survive a restart of the game.
 */
package app.calvera.data;

import app.TestBase;
import app.game.Session;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CalveraDataTest extends TestBase {

    @Test
    void repositoryMapsTheSevenFieldsKeepsOrderSkipsMissesAndCaches() {
        // The middle string matches no record and is dropped, so two records come back, in input
        // order.
        List<ChainRecord> found = CalveraRepository.load(List.of("胆小如鼠", "不是成语啊", "画蛇添足"));
        assertEquals(2, found.size());
        ChainRecord r = found.get(1);
        assertEquals("画蛇添足", r.word);
        assertEquals("huà shé tiān zú", r.pinyin);
        assertEquals("给蛇画上脚，喻多此一举", r.explanation);
        assertEquals("《战国策·齐策》", r.source);
        assertEquals("", r.example);
        assertEquals("多此一举", r.synonym);
        assertEquals("恰到好处", r.antonym);
        // Empty trailing fields read as "", never null.
        assertEquals("", found.get(0).antonym);
        // A second load returns the very same instance, so records are cached.
        assertSame(r, CalveraRepository.load(List.of("画蛇添足")).get(0));
    }

    @Test
    void favouritesAndCoinsSurviveARestart() {
        startGame();
        Session.get().favorites.items.clear();
        Session.get().favorites.add("守株待兔");
        Session.get().favorites.add("画蛇添足");
        // Removing an item and adding it again moves it to the end, which fixes the order expected
        // after the restart.
        Session.get().favorites.remove("守株待兔");
        Session.get().favorites.add("守株待兔");
        int coins = Session.get().wallet.coins.get();
        Session.get().wallet.coins.add(7);
        // Frames run before the restart so the game gets its chance to store the changes.
        frames(0.1f);

        startGame();
        assertEquals(List.of("画蛇添足", "守株待兔"), Session.get().favorites.items);
        assertEquals(coins + 7, Session.get().wallet.coins.get());
    }
}
