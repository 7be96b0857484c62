/*
 * Loads puzzle levels from three text files that hold one level per line as '#'-separated words,
 * and caches those lines by level number. parse splits each word into characters and shuffles them
 * with the level number as seed, so a level's tiles always come out in the same order. The static
 * currentLevel is shared with HardLevelState and PuzzleScreen, and word descriptions come from a
 * separate file, either on the caller's thread or on a background thread that hands the result
 * back to the render thread.
 */
package app.level2;

import app.calvera.data.ChainRecord;
import app.calvera.data.CalveraRepository;
import app.ui.UiBuilder;
import app.ui.tools.Stopwatch;
import app.util.text.Splitter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;

//成语填空,关卡数据
class LevelLoader {
    /**
     * Equality and hash use only name, so list removal and lookup match a Description by its word
     * and ignore text.
     */
    static class Description {
        String name;
        String text;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Description that = (Description) o;
            return name.equals(that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }
    }

    static private final IntMap<String> levelCache = new IntMap<>(20);

    static LevelLoader loadLevel(int num) {
        if (!levelCache.containsKey(num)) {
            // The whole cache is dropped once it holds more than 32 entries; each miss adds at
            // most six lines, so it stays small.
            if (levelCache.size > 32) {
                levelCache.clear();
                UiBuilder.log("清理 level_cache");
            }

            // startLine is the level number of the line being read; each file's first line is its
            // tier's first level.
            int startLine;
            String file;
            if (num <= 800) {
                file = "res/cy_xxx/xc1.txt";
                startLine = 1;
            } else if (num <= 1300) {
                file = "res/cy_xxx/xc2.txt";
                startLine = 801;
            } else {
                file = "res/cy_xxx/xc3.txt";
                startLine = 1301;
            }

            FileHandle fh = Gdx.files.internal(file);

            BufferedReader reader = fh.reader(5 * 1024, "UTF-8");

            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    if (startLine > num + 5) {
                        break;
                    }

                    if (startLine >= num) {
                        levelCache.put(startLine, line);
                        UiBuilder.log("cache level:" + startLine);
                    }
                    startLine++;
                }

            } catch (IOException e) {

            } finally {
                StreamUtils.closeQuietly(reader);
            }
        }

        String info = levelCache.get(num);
        return parse(info, num);
    }

    static LevelLoader parse(String info, int num) {
        LevelLoader level = new LevelLoader();
        level.number = num;

        // The answer words; how many there are decides the banner and tile layout in PuzzleScreen.
        level.items = info.split("#");

        level.shuffled = new Array<>(level.items.length * 4);

        for (String word : level.items) {
            String[] charSet = Splitter.split(word);
            level.shuffled.addAll(charSet);
        }

        //为了可复现，每个关卡使用数字做种子
        MathUtils.random = new Random(num);
        level.shuffled.shuffle();

        return level;
    }

    /**
     * Level numbers start at 1, and advanceLevel keeps them at or below 1600.
     */
    static int currentLevel = 1;

    int number;

    String[] items;
    Array<String> shuffled;


    static void setCurrentLevel(int l) {
        currentLevel = l;
    }

    static LevelLoader current() {
        return loadLevel(currentLevel);
    }

    static boolean advanceLevel() {
        if (currentLevel < 1600) {
            currentLevel++;
            return true;

        } else {
            return false;
        }
    }

    //读取成语列表，不缓存，每次都重新打开文件

    public static List<Description> loadDescriptions(String[] names) {
        Stopwatch tick = new Stopwatch("loadDescList");

        List<Description> list = new ArrayList<>(names.length);
        // A mutable copy; each matched name is removed, so the scan can stop early once every name
        // has been found.
        ArrayList<String> remaining = new ArrayList<>(Arrays.asList(names));
        if (remaining.isEmpty()) return list;

        String file = "res/cy_xxx/ku.txt";
        FileHandle fh = Gdx.files.internal(file);

        BufferedReader reader = fh.reader(5 * 1024, "UTF-8");

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // The limit of 2 keeps any further '#' inside the description text.
                String[] fields = line.split("#", 2);
                String key = fields[0];

                boolean inList = false;
                for (String word : remaining) {
                    if (word.equals(key)) inList = true;
                }
                if (inList) {
                    remaining.remove(key);

                    Description ci = new Description();
                    ci.name = key;
                    ci.text = fields[1];

                    // Results follow the order of lines in ku.txt, not the order of names.
                    list.add(ci);

                    if (remaining.isEmpty()) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            StreamUtils.closeQuietly(reader);
        }

        tick.stop();
        return list;
    }

    public static void loadDescriptionsAsync(String[] names, List<Description> out, Runnable done) {
        // out is filled on the worker thread before done is posted with postRunnable, so done runs
        // on the render thread and sees the filled list.
        Thread th = new Thread(() -> {
            List<Description> list = loadDescriptions(names);
            out.addAll(list);

            Gdx.app.postRunnable(done);
        });
        th.start();
    }

    /**
     * Debug check for levels 10 to 100 that looks up every word through CalveraRepository and
     * prints each word with no record. It clears the shared level cache first.
     */
    static void testAllLevels() {
        int num = 100;
        levelCache.clear();
        List<String> diff = new ArrayList<>();

        for (int i = 10; i <= num; i++) {
            LevelLoader level = loadLevel(i);

            ArrayList<String> nf = new ArrayList<>(Arrays.asList(level.items));

            List<ChainRecord> descList = CalveraRepository.load(nf);

            if (descList.size() != level.items.length) {
                System.err.println("error :" + level.number);

                for (ChainRecord desc : descList) {
                    nf.remove(desc.word);
                }
                for (String word : nf) {
                    System.err.println("not :" + word);
                    diff.add(word);
                }
            }
        }
        System.out.println(diff);
    }

}
