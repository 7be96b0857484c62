/*
 * Loads word-puzzle levels from a text file, one line per level, and builds each level's board of
 * characters. The static currentLevel picks what load() returns, and advance() moves it on.
 * loadLevel reads a short run of lines into a shared cache, and parse splits a line into title and
 * answer. buildChars then mixes seeded filler from a second file with the answer's characters.
 */
package app.idiom;

import app.lib.util.RandomUtil;
import app.util.text.Splitter;
import app.ui.UiBuilder;
import app.ui.file.FileUtil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

class QuizLevel {

    /**
     * Levels are numbered from 1; line n of xhy.txt holds level n.
     */
    static int currentLevel = 51;
    /**
     * advance() never moves currentLevel past this number.
     */
    static int maxLevel = 604;

    int number; // 编号
    String title;// 主标题
    String answer; // 答案
    String[] extraChars;
    String[] chars; // 随机字母列表
    static void setCurrentLevel (int lv) {
        currentLevel = lv;
    }

    /** 载入当前关卡 */
    static QuizLevel load() {
        QuizLevel level = loadLevel(currentLevel);
        // This must run after parsing, since buildChars reads number, answer and extraChars.
        level.buildChars();
        return level;
    }

    /**
     * 设置为下一关
     */
    static boolean advance() {
        // Returns false at maxLevel and leaves the level unchanged.
        if(currentLevel < maxLevel) {
            // Only the number changes here; load() must be called to get the new level.
            currentLevel++;
            return true;
        }
        return false;
    }

    // 随机选取汉字
    void buildChars() {
        String txt = FileUtil.readFile("res/cy_xhy/tail.txt");
        String tail[] = Splitter.split(txt);
        // Seeded with the level number, so the same level always gets the same filler characters
        // in the same order.
        Random r = new Random(number);

        // Pads the board to 18 entries: a four-character answer draws 14 filler characters, then
        // its own 4 are added.
        int n = 18 - answer.length(); // 需要加的字
        List<Integer> ranList = RandomUtil.sample(0, tail.length, n, r); // 随机选取n个
        List<String> list = new ArrayList<String>(18);
        for(int i : ranList) {
            list.add(tail[i]);
        }

        // 加入额外字
        list.addAll(Arrays.asList(extraChars));
        Collections.shuffle(list, r);

        chars = list.toArray(new String[0]);
    }

    private static final IntMap<String> cache = new IntMap<String>(20); 
    // 加载关卡
    private static QuizLevel loadLevel(int id) {
        // On a miss, reads levels id through id+5 into the cache, so the next five levels load
        // without rereading the file.
        if(!cache.containsKey(id)) { // 载入多几关到缓存
            // Once more than 32 levels are cached, all are dropped before the next batch is read.
            if(cache.size > 32) {
                // For example, with 33 levels cached, a miss clears them all, then caches the next
                // batch.
                cache.clear();
                UiBuilder.log("清理 level_cache");
            }

            BufferedReader in = Gdx.files.internal("res/cy_xhy/xhy.txt").reader(1024 * 5, "UTF-8");
            String txt;
            int i = 1;
            try {
                while((txt = in.readLine()) != null && i <= id + 5) {
                    if(i >= id ) { // 跳过几个关卡
                        cache.put(i, txt);
                        UiBuilder.log("cache level:"+ i);
                    }
                    i++;
                }
            } catch(IOException e) {

            } finally {
                // Closed in finally, so the reader is released even when a read fails.
                StreamUtils.closeQuietly(in);
            }
        }
        String txt = cache.get(id) ;
        // The line comes either from the batch just read or from one kept from an earlier batch.
        return parse(txt, id);
    }
    private final static String TAG = "#";
    private static QuizLevel parse(String text, int rank) {
        // Each line is title#answer; the answer's characters also become the extra characters
        // mixed into the board.
        String[] blocks = Splitter.split(text, TAG);
        if(blocks.length < 2) {
            UiBuilder.log(rank);
            UiBuilder.log(text);
        }
        
        QuizLevel lv = new QuizLevel();
        // number is also the Random seed in buildChars, so it fixes the level's board.
        lv.number = rank;
        lv.title = blocks[0];
        lv.answer = blocks[1];
        lv.extraChars = Splitter.split(blocks[1]);
 
        return lv;
    }
}
