package app.idiom;

import app.TestBase;
import com.badlogic.gdx.Gdx;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class QuizRulesTest extends TestBase {

    @Test
    void levelLineParsesAndGets18SeededCandidates() {
        String[] lines = Gdx.files.internal("res/cy_xhy/xhy.txt").readString("UTF-8").split("\n");
        assertEquals(Level2.maxLevel, lines.length);
        String tail = Gdx.files.internal("res/cy_xhy/tail.txt").readString("UTF-8");
        for (int n : new int[] {1, 300, Level2.maxLevel}) {
            Level2.currentLevel = n;
            Level2 a = Level2.load();
            assertEquals(lines[n - 1], a.title + "#" + a.answer);
            assertEquals(String.join("", a.extraChars), a.answer);
            assertEquals(18, a.chars.length);
            List<String> rest = new ArrayList<>(Arrays.asList(a.chars));
            for (String ch : a.extraChars) assertTrue(rest.remove(ch), "answer char " + ch + " offered");
            for (String ch : rest) assertTrue(tail.contains(ch), "filler " + ch + " from tail.txt");
            assertArrayEquals(a.chars, Level2.load().chars, "same level, same candidates");
        }
    }

    @Test
    void recordEveryFifthAndResumeWrapsAfterLast() {
        IdiomScreen s = new IdiomScreen();
        s.bestLevel = Level2.maxLevel - 1;
        s.apply();
        assertEquals(Level2.maxLevel, Level2.currentLevel);
        assertFalse(Level2.advance(), "no level after the last");
        s.bestLevel = Level2.maxLevel;
        s.apply();
        assertEquals(1, Level2.currentLevel);

        s.bestLevel = 9;
        Level2.currentLevel = 10;
        s.checkRecord();
        assertEquals(10, s.bestLevel);
        assertTrue(s.newRecord);
        Level2.currentLevel = 11;
        s.checkRecord();
        assertFalse(s.newRecord);
        Level2.currentLevel = 5; // replaying an earlier level is no record
        s.checkRecord();
        assertEquals(11, s.bestLevel);
        assertFalse(s.newRecord);
        runPosted(); // the best is written now (11), not into another test's game
        s.apply();
        assertEquals(12, Level2.currentLevel);
    }
}
