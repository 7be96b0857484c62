/*
 * Checks how riddle levels load and how saved progress resumes, setting the static
 * Riddle.currentLevel directly between calls. The first test compares loaded levels with the raw
 * level file and checks the fillers against tail.txt. The second walks ProgressSave.apply and
 * checkProgress through the wrap after the last level and the milestone flag.
 */
package app.level3;

import app.TestBase;
import com.badlogic.gdx.Gdx;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RiddleRulesTest extends TestBase {

    @Test
    void levelLineParsesAndGets18SeededLetters() throws Exception {
        // String.split drops trailing empty strings, so a final newline adds no line; the count
        // must equal Riddle.maxLevel so that line n - 1 is level n.
        String[] lines = Gdx.files.internal("res/cy_njjzw/njjzw.txt").readString("UTF-8").split("\n");
        assertEquals(Riddle.maxLevel, lines.length);
        String tail = Gdx.files.internal("res/cy_xhy/tail.txt").readString("UTF-8");
        // The first level, one in the middle and the last, so both ends of the file are read.
        for (int n : new int[] {1, 1000, Riddle.maxLevel}) {
            Riddle.currentLevel = n;
            Riddle a = Riddle.loadCurrent();
            assertEquals(lines[n - 1], a.name + "#" + a.answer + "#" + a.hint);
            assertEquals(String.join("", a.chars), a.answer);
            assertEquals(18, a.content.length);
            List<String> rest = new ArrayList<>(Arrays.asList(a.content));
            // Each answer character is removed once from a copy of the offered letters, so a
            // repeated character must be offered as often as it occurs; what is left is filler.
            for (String ch : a.chars) assertTrue(rest.remove(ch), "answer letter " + ch + " offered");
            for (String ch : rest) assertTrue(tail.contains(ch), "filler " + ch + " from tail.txt");
            assertArrayEquals(a.content, Riddle.loadCurrent().content, "same level, same letters");
        }
        Method parse = Riddle.class.getDeclaredMethod("parseLevel", String.class, int.class);
        parse.setAccessible(true);
        // The line ends in '#', which a plain split("#") would cut to two fields; the hint must
        // still come back as an empty string.
        Riddle empty = (Riddle) parse.invoke(null, "什么门永远关不上#球门#", 7);
        assertEquals("球门", empty.answer);
        assertEquals("", empty.hint);
    }

    @Test
    void milestoneEveryFifthAndResumeWrapsAfterLast() {
        ProgressSave s = new ProgressSave();
        s.bestLevel = Riddle.maxLevel - 1;
        s.apply();
        // apply resumes one past the saved best, here maxLevel - 1 + 1 = maxLevel; with best =
        // maxLevel it wraps back to level 1.
        assertEquals(Riddle.maxLevel, Riddle.currentLevel);
        assertFalse(Riddle.advanceLevel(), "no level after the last");
        s.bestLevel = Riddle.maxLevel;
        s.apply();
        assertEquals(1, Riddle.currentLevel);

        // Going from best 9 to level 10 makes a new best on a multiple of five, so the flag is
        // set; level 11 then clears it.
        s.bestLevel = 9;
        Riddle.currentLevel = 10;
        s.checkProgress();
        assertEquals(10, s.bestLevel);
        assertTrue(s.justReachedMilestone);
        Riddle.currentLevel = 11;
        s.checkProgress();
        assertFalse(s.justReachedMilestone);
        Riddle.currentLevel = 5; // replaying an earlier level is no milestone
        s.checkProgress();
        assertEquals(11, s.bestLevel);
        assertFalse(s.justReachedMilestone);
        runPosted(); // the best is written now (11), not into another test's game
        // After the posted write, apply resumes one past best 11, at 12.
        s.apply();
        assertEquals(12, Riddle.currentLevel);
    }
}
