/*
 * Checks idiom lookup by head character and how distractors are picked, against the bundled idiom
 * list. Every head in the head list must load only four-character idioms that start with it.
 * pickDistractors draws from whichever head was loaded most recently.
 */
package app.endless;

import app.TestBase;
import com.badlogic.gdx.Gdx;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class IdiomLookupTest extends TestBase {
    /**
     * The full idiom list, one idiom per line; the tests find neighbouring idioms by their index
     * in it.
     */
    static final String[] LINES = Gdx.files.internal("res/cy_com/all.txt").readString("UTF-8").split("\n");

    @Test
    void everyHeadLoadsItsIdiomsAndDistractorsComeFromTheNextSix() {
        for (char h : Gdx.files.internal("res/cy_wujin/heads.txt").readString("UTF-8").toCharArray()) {
            List<String> words = IdiomLookup.loadWordsByHead("" + h);
            assertFalse(words.isEmpty(), "no idiom for head " + h);
            for (String w : words) assertTrue(w.length() == 4 && w.charAt(0) == h, w);
        }
        assertEquals(List.of("数一数二", "数不胜数"), IdiomLookup.loadWordsByHead("数"));

        int after = 0;
        while (!LINES[after].startsWith("数不胜数")) after++;
        Set<String> near = new HashSet<>();
        for (int i = after + 1; i <= after + 6; i++) {
            for (int k = 1; k < 4; k++) near.add(LINES[i].substring(k, k + 1));
        }
        // Relies on the loadWordsByHead call above: all 5 picks must be distinct and come from the
        // second to fourth characters of those six idioms.
        List<String> picks = IdiomLookup.pickDistractors(5);
        assertEquals(5, new HashSet<>(picks).size());
        assertTrue(near.containsAll(picks), picks + " not from " + near);
    }

    @Test
    void lastHeadHasNoNeighboursSoDistractorsComeFromThePool() {
        // The list's last line gives a head with no idioms after it.
        IdiomLookup.loadWordsByHead(LINES[LINES.length - 1].substring(0, 1));
        List<String> picks = IdiomLookup.pickDistractors(18);
        assertEquals(18, new HashSet<>(picks).size());
        for (String zi : picks) assertTrue("层千心善将针义安之锋里不美经髓牢衣患愤除入带恨骨邪填漫莫良地干水暴穷相腹对膺为出画尽".contains(zi), zi);
    }
}
