/*
 * Static string helpers: code point splitting, splitting on a literal separator, integer lists and
 * blank checks.
 */
package app.util.text;

import java.util.regex.Pattern;

/**
 * String splitting helpers. Texts are Chinese, so "characters" are whole code points.
 */
public class Splitter {

    /** One string per character. */
    public static String[] split(String text) {
        // Code points keep a character outside the basic plane, which takes two chars, in one
        // string.
        return text.codePoints()
                .mapToObj(Character::toString)
                .toArray(String[]::new);
    }

    /** Splits on a literal separator; empty parts, also trailing ones, are kept. */
    public static String[] split(String text, String separator) {
        // Pattern.quote makes "." or "|" literal; e.g. "a,,b," split on "," gives a, "", b, "".
        return text.split(Pattern.quote(separator), -1);
    }

    /** Parses a separated list of integers, e.g. "10,10,8,8". */
    public static int[] splitInts(String text, String separator) {
        String[] parts = split(text.trim(), separator);
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, and null is accepted.
        return text == null || text.trim().isEmpty();
    }

    public static boolean hasText(String text) {
        return !isEmpty(text);
    }
}
