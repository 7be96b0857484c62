/*
 * Loads the idiom dictionary from a bundled text file into a static map on first use and answers
 * every lookup from that map. dictionary() builds the map once under a lock, and each later call
 * returns the same map. The first load overload maps idioms to their records. The second runs that
 * lookup on a new thread and hands the result back on the render thread.
 */
package app.calvera.data;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The idiom dictionary, read once from res/cy_com/all.txt
 * ({@code idiom#pinyin#explanation#source#example#synonym#antonym}, one idiom a line) and kept.
 */
public class CalveraRepository {
    static final String PATH = "res/cy_com/all.txt";
    /**
     * Stays null until the first dictionary() call finishes reading. After that every lookup
     * shares it, and it is never rebuilt.
     */
    static HashMap<String, ChainRecord> cache;

    static synchronized HashMap<String, ChainRecord> dictionary() {
        if (cache != null) {
            return cache;
        }
        HashMap<String, ChainRecord> map = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(Gdx.files.internal(PATH).reader("UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 7 keeps any further '#' inside the last field. A short line such as
                // word#pin gives two fields, and field() fills the remaining five with empty
                // strings.
                String[] f = line.trim().split("#", 7);
                // Blank lines and repeated idioms are skipped, so the first line for an idiom wins
                // and later ones are ignored.
                if (f[0].isEmpty() || map.containsKey(f[0])) {
                    continue;
                }
                ChainRecord r = new ChainRecord(f[0]);
                r.pinyin = field(f, 1);
                r.explanation = field(f, 2);
                r.source = field(f, 3);
                r.example = field(f, 4);
                r.synonym = field(f, 5);
                r.antonym = field(f, 6);
                map.put(r.word, r);
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked, and cache stays null, so the next call tries
            // to read the file again.
            throw new RuntimeException("cannot read " + PATH, e);
        }
        cache = map;
        return map;
    }

    static String field(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    /** The records of the given idioms that the dictionary holds, in the order given. */
    public static List<ChainRecord> load(Collection<String> words) {
        HashMap<String, ChainRecord> dict = dictionary();
        List<ChainRecord> list = new ArrayList<>();
        for (String w : words) {
            ChainRecord r = dict.get(w);
            if (r != null) {
                list.add(r);
            }
        }
        return list;
    }

    /** Looks the idioms up off the render thread, then adds them to out and runs done on it. */
    public static void load(List<String> words, List<ChainRecord> out, Runnable done) {
        // The list is copied so that later changes to the caller's list can't reach the worker
        // thread.
        List<String> copy = new ArrayList<>(words);
        new Thread(() -> {
            List<ChainRecord> list = load(copy);
            // postRunnable makes the filling of out and the done callback happen on the render
            // thread, never on the worker thread.
            Gdx.app.postRunnable(() -> {
                out.addAll(list);
                done.run();
            });
        }).start();
    }
}
