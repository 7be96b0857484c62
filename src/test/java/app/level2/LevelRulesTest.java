/*
 * Checks the second puzzle's level rules without the UI: how a level number selects a data file
 * and line, that the tray holds exactly the idioms' characters, that every idiom has a clue, and
 * how HardLevelState keeps one best per tier and flags records. The last test writes progress
 * through posted work and restores it into a fresh state object, which also sets the current
 * level.
 */
package app.level2;

import app.TestBase;
import com.badlogic.gdx.Gdx;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LevelRulesTest extends TestBase {

    static String line(String file, int n) {
        // Returns line n of the file, counting from 1, with its whitespace trimmed.
        return Gdx.files.internal("res/cy_xxx/" + file).readString("UTF-8").split("\n")[n - 1].trim();
    }

    @Test
    void levelNumberPicksFileLineAndShufflesItsCharacters() {
        // Each case is {level, file, line, idiom count}: levels 1–800 read xc1 line by line,
        // 801–1300 read xc2 at level − 800 (1300 → 500), and 1301–1600 read xc3 at level − 1300
        // (1600 → 300).
        Object[][] cases = {{1, "xc1.txt", 1, 4}, {800, "xc1.txt", 800, 4}, {801, "xc2.txt", 1, 6},
                {1300, "xc2.txt", 500, 6}, {1301, "xc3.txt", 1, 9}, {1600, "xc3.txt", 300, 9}};
        for (Object[] c : cases) {
            LevelLoader level = LevelLoader.loadLevel((int) c[0]);
            assertEquals(line((String) c[1], (int) c[2]), String.join("#", level.items), "level " + c[0]);
            assertEquals(c[3], level.items.length);
            // Sorting both character arrays proves the shuffled tiles are a permutation of the
            // idioms' characters: nothing is lost, nothing is added.
            char[] all = String.join("", level.items).toCharArray();
            char[] tiles = String.join("", level.shuffled).toCharArray();
            Arrays.sort(all);
            Arrays.sort(tiles);
            assertArrayEquals(all, tiles);
        }
        assertEquals(LevelLoader.loadLevel(7).shuffled, LevelLoader.loadLevel(7).shuffled);
    }

    @Test
    void everyIdiomOfALevelHasAClue() {
        String[] items = LevelLoader.loadLevel(1450).items;
        List<LevelLoader.Description> list = LevelLoader.loadDescriptions(items);
        assertEquals(items.length, list.size());
        for (LevelLoader.Description d : list) {
            assertTrue(Arrays.asList(items).contains(d.name));
            assertFalse(d.text.isEmpty());
        }
    }

    @Test
    void recordLevelKeepsABestPerTierAndFlagsMultiplesOfFive() {
        HardLevelState st = new HardLevelState();
        st.clearStored();
        // Each case is {level, tier, expected best, new record?}: 800 is a new best and a multiple
        // of five; 5 leaves the best at 800; 801 is a new best but not a multiple of five; 1305 is
        // a new best and a multiple of five.
        int[][] cases = {{800, 1, 800, 1}, {5, 1, 800, 0}, {801, 2, 801, 0}, {1305, 3, 1305, 1}};
        for (int[] c : cases) {
            LevelLoader.setCurrentLevel(c[0]);
            st.recordLevel();
            assertEquals(c[1], st.tier);
            assertEquals(c[2], c[1] == 1 ? st.tier1Best : c[1] == 2 ? st.tier2Best : st.tier3Best);
            assertEquals(c[3] == 1, st.newRecord, "level " + c[0]);
        }
        // apply resumes after the current tier's best (1305 → 1306), but holds at 1600 once that
        // is the best.
        st.apply();
        assertEquals(1306, LevelLoader.currentLevel);
        st.tier3Best = 1600;
        st.apply();
        assertEquals(1600, LevelLoader.currentLevel);
    }

    @Test
    void progressAndFreeHintsSurviveARestart() {
        // Flushes posted work left over from earlier tests so that it can't overwrite the state
        // written below.
        runPosted();
        HardLevelState st = new HardLevelState();
        st.clearStored();
        LevelLoader.setCurrentLevel(812);
        st.recordLevel();
        // set(0) before add(3) makes the stored count exactly 3, whatever was stored before.
        st.counter.set(0);
        st.counter.add(3);
        runPosted(); // the write-out on the next frame

        HardLevelState again = new HardLevelState();
        // restore also moves the current level to the best plus one: 812 → 813.
        again.restore();
        assertEquals(2, again.tier);
        assertEquals(812, again.tier2Best);
        assertEquals(3, again.counter.get());
        assertEquals(813, LevelLoader.currentLevel);
    }
}
