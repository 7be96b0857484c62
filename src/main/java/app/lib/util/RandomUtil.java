/*
 * Small helpers for picking from and listing integer ranges.
 */
package app.lib.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RandomUtil {

    /** count distinct numbers from [from, to), picked with the given random; all of them if count is larger. */
    public static List<Integer> sample(int from, int to, int count, Random random) {
        List<Integer> pool = new ArrayList<>();
        for (int i = from; i < to; i++) {
            pool.add(i);
        }
        // Example: from 0, to 5, count 3 shuffles [0..4] and keeps its first three; an empty or
        // reversed range gives an empty list.
        Collections.shuffle(pool, random);
        return new ArrayList<>(pool.subList(0, Math.min(count, pool.size())));
    }

    /** The numbers from..to, both included. */
    public static int[] range(int from, int to) {
        // Example: 3..5 gives [3, 4, 5]; a to below from gives an empty array.
        int[] values = new int[Math.max(0, to - from + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = from + i;
        }
        return values;
    }
}
