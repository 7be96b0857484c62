/*
 * Finds idioms by their first character in a bundled word list and supplies distractor characters
 * for the grid. loadWordsByHead scans the list on every call and also fills the static foundWords
 * with nearby entries. pickDistractors draws from foundWords, so it must run after the lookup for
 * the same round. loadAsync runs the lookup on a worker thread and posts the callback to the
 * render thread.
 */
package app.endless;

import app.util.text.Splitter;
import app.ui.file.FileUtil;
import app.ui.tools.Stopwatch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

class IdiomLookup {

    static String headChars;

    /***
     * 随机找一个汉字，常用
     */
    static String randomHeadChar() {
        if (headChars == null)
            headChars = FileUtil.readFile("res/cy_wujin/heads.txt");
        // random(n) includes both ends, so the index runs from 0 to length - 1: for a
        // 100-character file, 0 to 99.
        int r = MathUtils.random(headChars.length() - 1);
        return headChars.charAt(r) + "";
    }

    public static void loadAsync(String head, List<String> words, Runnable callback) {
        Thread thread = new Thread(() -> {
            words.addAll(loadWordsByHead(head));
            // The list is complete before the callback is posted, so code on the render thread
            // sees every word.
            Gdx.app.postRunnable(callback);
        });
        thread.start();
    }

    private static List<String> foundWords = new ArrayList<>();
    public static List<String> loadWordsByHead(String head) {
        Stopwatch sw = new Stopwatch("loadDetailList");
        foundWords.clear();
        char c = head.charAt(0);
        List<String> cys = new ArrayList<>();
        FileHandle fileHandle = Gdx.files.internal("res/cy_com/all.txt");
        BufferedReader reader = fileHandle.reader(20 * 1024, "UTF-8");
        try {
            String line;
            boolean find = false;
            while ((line = reader.readLine()) != null) {
                // Each matching line gives its first four characters as an idiom. After a match,
                // the following non-matching lines are gathered into foundWords until it holds
                // six.
                if (line.charAt(0) == c) {
                    String cy = line.substring(0, 4);
                    cys.add(cy);
                    find = true;
                } else {
                    if (find) {
                        String cy = line.substring(0, 4);
                        foundWords.add(cy);
                        if (foundWords.size() == 6) find = false;
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            StreamUtils.closeQuietly(reader);
        }
        sw.stop();

        return cys;
    }

    public static List<String> pickDistractors(int count) {
        HashSet<String> set = new HashSet<>();
        // With fewer than six gathered entries, the fixed character string is used. Otherwise the
        // entries' non-first pieces are used, topped up from that string when there are fewer than
        // count.
        if (foundWords.size() < 6) {
            set.addAll(Arrays.asList(Splitter.split("层千心善将针义安之锋里不美经髓牢衣患愤除入带恨骨邪填漫莫良地干水暴穷相腹对膺为出画尽")));
        } else {
            for (String cy : foundWords) {
                String[] zis = Splitter.split(cy);
                set.addAll(Arrays.asList(zis).subList(1, zis.length));
            }
            if (set.size() < count) {
                set.addAll(Arrays.asList(Splitter.split("层千心善将针义安之锋里不美经髓牢衣患愤除入带恨骨邪填漫莫良地干水暴穷相腹对膺为出画尽")));
            }
        }

        ArrayList<String> list = new ArrayList<>(set);
        Collections.shuffle(list);
        // The set has already dropped duplicates; after an unseeded shuffle, the first count
        // entries are returned.
        return list.subList(0, count);
    }

}
