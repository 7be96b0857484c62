/*
 * Checks quiz level data and progress rules without the UI. Each level line splits into a title
 * and an answer, with 18 seeded candidates. IdiomScreen turns the stored best into the resume
 * level, and checkRecord raises the best.
 */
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
        // One line per level, with the title and answer joined by #.
        String[] lines = Gdx.files.internal("res/cy_xhy/xhy.txt").readString("UTF-8").split("\n");
        assertEquals(QuizLevel.maxLevel, lines.length);
        String tail = Gdx.files.internal("res/cy_xhy/tail.txt").readString("UTF-8");
        // The first level, a middle one and the last.
        for (int n : new int[] {1, 300, QuizLevel.maxLevel}) {
            QuizLevel.currentLevel = n;
            QuizLevel a = QuizLevel.load();
            assertEquals(lines[n - 1], a.title + "#" + a.answer);
            assertEquals(String.join("", a.extraChars), a.answer);
            assertEquals(18, a.chars.length);
            List<String> rest = new ArrayList<>(Arrays.asList(a.chars));
            // Removing one copy per answer character checks that repeated characters are offered
            // as often as they are used; what is left must come from tail.txt.
            for (String ch : a.extraChars) assertTrue(rest.remove(ch), "answer char " + ch + " offered");
            for (String ch : rest) assertTrue(tail.contains(ch), "filler " + ch + " from tail.txt");
            // Candidates are seeded by level, so loading again gives the same order.
            assertArrayEquals(a.chars, QuizLevel.load().chars, "same level, same candidates");
        }
    }

    @Test
    void recordEveryFifthAndResumeWrapsAfterLast() {
        IdiomScreen s = new IdiomScreen();
        // A best one short of the last level resumes at the last; a best on the last wraps to
        // level 1.
        s.bestLevel = QuizLevel.maxLevel - 1;
        s.apply();
        assertEquals(QuizLevel.maxLevel, QuizLevel.currentLevel);
        assertFalse(QuizLevel.advance(), "no level after the last");
        s.bestLevel = QuizLevel.maxLevel;
        s.apply();
        assertEquals(1, QuizLevel.currentLevel);

        s.bestLevel = 9;
        QuizLevel.currentLevel = 10;
        // 10 over a best of 9 raises the best and flags a record; 11 raises it without the flag;
        // replaying 5 leaves the best at 11.
        s.checkRecord();
        assertEquals(10, s.bestLevel);
        assertTrue(s.newRecord);
        QuizLevel.currentLevel = 11;
        s.checkRecord();
        assertFalse(s.newRecord);
        QuizLevel.currentLevel = 5; // replaying an earlier level is no record
        s.checkRecord();
        assertEquals(11, s.bestLevel);
        assertFalse(s.newRecord);
        runPosted(); // the best is written now (11), not into another test's game
        s.apply();
        // Resumes one past the best: 11 gives 12.
        assertEquals(12, QuizLevel.currentLevel);
    }
}
