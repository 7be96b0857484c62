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
        String[] lines = Gdx.files.internal("res/cy_njjzw/njjzw.txt").readString("UTF-8").split("\n");
        assertEquals(Level2.maxLevel, lines.length);
        String tail = Gdx.files.internal("res/cy_xhy/tail.txt").readString("UTF-8");
        for (int n : new int[] {1, 1000, Level2.maxLevel}) {
            Level2.currentLevel = n;
            Level2 a = Level2.loadCurrent();
            assertEquals(lines[n - 1], a.name + "#" + a.answer + "#" + a.hint);
            assertEquals(String.join("", a.chars), a.answer);
            assertEquals(18, a.content.length);
            List<String> rest = new ArrayList<>(Arrays.asList(a.content));
            for (String ch : a.chars) assertTrue(rest.remove(ch), "answer letter " + ch + " offered");
            for (String ch : rest) assertTrue(tail.contains(ch), "filler " + ch + " from tail.txt");
            assertArrayEquals(a.content, Level2.loadCurrent().content, "same level, same letters");
        }
        Method parse = Level2.class.getDeclaredMethod("parseLevel", String.class, int.class);
        parse.setAccessible(true);
        Level2 empty = (Level2) parse.invoke(null, "什么门永远关不上#球门#", 7);
        assertEquals("球门", empty.answer);
        assertEquals("", empty.hint);
    }

    @Test
    void milestoneEveryFifthAndResumeWrapsAfterLast() {
        ProgressSave s = new ProgressSave();
        s.bestLevel = Level2.maxLevel - 1;
        s.apply();
        assertEquals(Level2.maxLevel, Level2.currentLevel);
        assertFalse(Level2.advanceLevel(), "no level after the last");
        s.bestLevel = Level2.maxLevel;
        s.apply();
        assertEquals(1, Level2.currentLevel);

        s.bestLevel = 9;
        Level2.currentLevel = 10;
        s.checkProgress();
        assertEquals(10, s.bestLevel);
        assertTrue(s.justReachedMilestone);
        Level2.currentLevel = 11;
        s.checkProgress();
        assertFalse(s.justReachedMilestone);
        Level2.currentLevel = 5; // replaying an earlier level is no milestone
        s.checkProgress();
        assertEquals(11, s.bestLevel);
        assertFalse(s.justReachedMilestone);
        runPosted(); // the best is written now (11), not into another test's game
        s.apply();
        assertEquals(12, Level2.currentLevel);
    }
}
