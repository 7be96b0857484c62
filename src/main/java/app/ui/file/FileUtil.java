/*
 * Wraps Gdx.files.internal reads with a fixed UTF-8 charset, giving the whole text, a list of
 * lines, or a buffered reader the caller must close.
 */
package app.ui.file;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads internal (classpath/asset) text files as UTF-8.
 */
public class FileUtil {

    public static String readFile(String path) {
        return Gdx.files.internal(path).readString("UTF-8");
    }

    /** The lines of the file, without line ends; a last empty line is dropped. */
    public static List<String> readLines(String path) {
        String text = readFile(path);
        // The -1 limit keeps trailing empty parts, e.g. "a\r\nb\n" gives a, b and "", and only
        // that last one is dropped; an empty file gives no lines.
        List<String> lines = new ArrayList<>(Arrays.asList(text.split("\r?\n", -1)));
        if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }

    public static BufferedReader reader(String path) {
        return Gdx.files.internal(path).reader(8192, "UTF-8");
    }
}
