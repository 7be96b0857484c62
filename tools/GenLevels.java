/*
 * Writes every generated level file from seed lists and dictionary keys, filtered to
 * four-character CJK idioms. Each game builds its lines with a Random seeded from the level number
 * (or, in cycle, the pass number), so the same inputs always give the same files. The crossword
 * layouts come from crossing idioms on shared characters in an 8×10 grid: fits checks each layout
 * and hideAndWrite encodes it. A game whose idiom list is shorter than its largest pick is skipped
 * with a message. Missing input files read as empty lists.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Writes the level files under {@code <outdir>/res} from the seed lists in tools/seeds and the
 * dictionaries in src/main/resources (run from the project root: java tools/GenLevels.java outdir).
 * Line k of each file is level k, made deterministically from the seeds in the loader's format.
 */
public class GenLevels {
    static final Path SEEDS = Path.of("tools/seeds");
    static final Path RES = Path.of("src/main/resources/res");
    /**
     * The crossword grid has 8 rows of 10 columns; every idiom placed in it is 4 cells long.
     */
    static final int ROWS = 8, COLS = 10;

    public static void main(String[] args) throws IOException {
        // args[0] is the output directory and must be given; files go under its res folder.
        Path out = Path.of(args[0], "res");
        Set<String> dict = keys(RES.resolve("cy_com/all.txt"));
        Set<String> ku = keys(RES.resolve("cy_xxx/ku.txt"));

        List<String> board = idioms("idioms_board.txt", dict);
        // Level 800 picks 3 + 799 * 10 / 800 = 12 distinct idioms, and pick never stops with fewer
        // distinct entries, hence the 12 here.
        if (enough(board, 12, "board")) write(out.resolve("cy_fkxc/levels.txt"), boardLevels(board));

        List<String> cross = idioms("idioms_crossword.txt", dict);
        if (enough(cross, 1, "crossword")) {
            // Crossings may come from the whole dictionary, or only from the crossword seeds when
            // no dictionary was read.
            List<String> all = dict.isEmpty() ? cross : new ArrayList<>(dict);
            List<String> lines = crosswordLevels(cross, all);
            // The 3600 crossword lines are split into three files of 1200: 1-1200, 1201-2400 and
            // 2401-3600.
            for (int f = 0; f < 3; f++)
                write(out.resolve("cy_tzjl/cytz_" + (f + 1) + ".txt"), lines.subList(f * 1200, f * 1200 + 1200));
        }

        // Filtered by ku.txt, or by the dictionary when ku.txt gives no keys; 9 is the largest
        // pick, in xc3.
        List<String> fill = idioms("idioms_level2.txt", ku.isEmpty() ? dict : ku);
        if (enough(fill, 9, "level2")) {
            List<String> lines = level2Levels(fill);
            write(out.resolve("cy_xxx/xc1.txt"), lines.subList(0, 800));
            write(out.resolve("cy_xxx/xc2.txt"), lines.subList(800, 1300));
            write(out.resolve("cy_xxx/xc3.txt"), lines.subList(1300, 1600));
        }

        write(out.resolve("cy_fenronor/levels.txt"), poemLevels(lines(SEEDS.resolve("poems.txt"))));
        write(out.resolve("cy_xhy/xhy.txt"), cycle(lines(SEEDS.resolve("xiehouyu.txt")), 604));
        write(out.resolve("cy_njjzw/njjzw.txt"), cycle(lines(SEEDS.resolve("riddles.txt")), 2255));
    }

    // Block elimination: 3 idioms at level 1 rising to 12 at level 800, then a trailer field
    // (the idiom count) that the loader skips.
    static List<String> boardLevels(List<String> idioms) {
        List<String> lines = new ArrayList<>();
        for (int k = 1; k <= 800; k++) {
            // Integer division steps the count up slowly: k = 1 gives 3, k = 400 gives 3 + 3990 /
            // 800 = 7, and k = 800 gives 12.
            int n = 3 + (k - 1) * 10 / 800;
            lines.add(String.join("#", pick(idioms, n, new Random(k))) + "#" + n);
        }
        return lines;
    }

    // Fill-in: 4 idioms per level in xc1 (1-800), 6 in xc2 (801-1300), 9 in xc3 (1301-1600).
    static List<String> level2Levels(List<String> idioms) {
        List<String> lines = new ArrayList<>();
        for (int k = 1; k <= 1600; k++) {
            int n = k <= 800 ? 4 : k <= 1300 ? 6 : 9;
            // Seeding with k * 31 keeps these draws apart from the board's Random(k) for the same
            // k.
            lines.add(String.join("#", pick(idioms, n, new Random(k * 31L))));
        }
        return lines;
    }

    // Poems: five-character quatrains for 1-400, seven-character ones for 401-800, eight-line
    // regulated verse for 801-1000.
    static List<String> poemLevels(List<String> poems) {
        List<String> easy = new ArrayList<>(), mid = new ArrayList<>(), hard = new ArrayList<>();
        for (String p : poems) {
            // The third '#' field holds the poem's rows, split on '|'; a line with fewer fields
            // throws. More than six rows is hard, otherwise a row longer than six characters is
            // mid; for example, four rows of seven is mid.
            String[] rows = p.split("#")[2].split("\\|");
            int longest = 0;
            for (String row : rows) longest = Math.max(longest, row.length());
            (rows.length > 6 ? hard : longest > 6 ? mid : easy).add(p);
        }
        List<String> lines = cycle(easy, 400);
        lines.addAll(cycle(mid, 400));
        lines.addAll(cycle(hard, 200));
        return lines;
    }

    /** n lines taken from the list, each pass over it in a fresh seeded order. */
    static List<String> cycle(List<String> list, int n) {
        List<String> lines = new ArrayList<>(n);
        // Each pass shuffles a fresh copy with Random(pass) and takes what is still needed. A
        // 3-item list with n = 7 gives 3, then 3, then 1, so items repeat across passes but never
        // within one.
        for (int pass = 0; lines.size() < n; pass++) {
            List<String> order = new ArrayList<>(list);
            Collections.shuffle(order, new Random(pass));
            lines.addAll(order.subList(0, Math.min(order.size(), n - lines.size())));
        }
        return lines;
    }

    static List<String> pick(List<String> list, int n, Random r) {
        Set<String> picked = new LinkedHashSet<>();
        while (picked.size() < n) picked.add(list.get(r.nextInt(list.size())));
        return new ArrayList<>(picked);
    }

    // ---- crossword: idioms cross on shared characters in the 8x10 grid (r = 0 is the top row,
    // written as row 7). Every run of two or more cells is exactly one placed idiom.

    static class Word {
        final String text;
        /**
         * (r, c) is the first cell; an across word runs right along row r, and a down word runs
         * down column c.
         */
        final int r, c;
        final boolean across;

        Word(String text, int r, int c, boolean across) {
            this.text = text;
            this.r = r;
            this.c = c;
            this.across = across;
        }

        int row(int i) { return across ? r : r + i; }

        int col(int i) { return across ? c + i : c; }
    }

    static List<String> crosswordLevels(List<String> seeds, List<String> all) {
        Map<Character, List<String>> seedIdx = index(seeds), allIdx = index(all);
        List<String> lines = new ArrayList<>();
        for (int k = 1; k <= 3600; k++) {
            // One Random per level serves every attempt, so each attempt draws a different layout.
            Random r = new Random(k * 7919L);
            // The target word count rises from 3 at level 1 to 3 + 3599 * 5 / 3600 = 7 at level
            // 3600; the cells hidden per idiom are 2, then 2 or 3, then 3.
            int target = 3 + (k - 1) * 5 / 3600;
            int hide = k <= 1200 ? 2 : k <= 2400 ? 2 + r.nextInt(2) : 3;
            String best = null;
            int bestCount = 0;
            for (int attempt = 0; attempt < 60 && bestCount < target; attempt++) {
                // Each attempt starts from another seed idiom, stepping by 97 from the level's own
                // index.
                String first = seeds.get((k - 1 + attempt * 97) % seeds.size());
                List<Word> words = layout(first, target, r, seedIdx, allIdx);
                // Only a layout with more words than the best so far is encoded; if hideAndWrite
                // gives null, the best so far stays.
                String line = words.size() > bestCount ? hideAndWrite(words, hide, r) : null;
                if (line != null) {
                    best = line;
                    bestCount = words.size();
                }
            }
            // If all 60 attempts fail to encode, the whole run stops with this exception.
            if (best == null) throw new IllegalStateException("no crossword for level " + k);
            lines.add(best);
        }
        return lines;
    }

    static List<Word> layout(String first, int target, Random r,
                             Map<Character, List<String>> seedIdx, Map<Character, List<String>> allIdx) {
        char[][] g = new char[ROWS][COLS];
        List<Word> words = new ArrayList<>();
        // The bounds keep all four cells inside the grid: an across start column below COLS - 3
        // ends by column 9, and a down start row below ROWS - 3 ends by row 7.
        Word w0 = r.nextBoolean()
                ? new Word(first, r.nextInt(ROWS), r.nextInt(COLS - 3), true)
                : new Word(first, r.nextInt(ROWS - 3), r.nextInt(COLS), false);
        put(g, w0);
        words.add(w0);
        for (int tries = 0; tries < 300 && words.size() < target; tries++) {
            Word base = words.get(r.nextInt(words.size()));
            int i = r.nextInt(4);
            char ch = base.text.charAt(i);
            // Two draws in three take the candidate from the seed index, and the third from the
            // whole list.
            List<String> cands = (r.nextInt(3) > 0 ? seedIdx : allIdx).getOrDefault(ch, List.of());
            if (cands.isEmpty()) continue;
            String t = cands.get(r.nextInt(cands.size()));
            if (words.stream().anyMatch(w -> w.text.equals(t))) continue;
            // The new word runs the other way, with its j-th character on the base's i-th cell.
            // For example, base across at (2,3) with i = 1 gives cell (2,4); with j = 2 the down
            // word starts at (0,4).
            int j = t.indexOf(ch);
            Word w = base.across
                    ? new Word(t, base.row(i) - j, base.col(i), false)
                    : new Word(t, base.row(i), base.col(i) - j, true);
            if (fits(g, words, w)) {
                put(g, w);
                words.add(w);
            }
        }
        return words;
    }

    static boolean fits(char[][] g, List<Word> words, Word w) {
        // Works on a copy of the grid, so a rejected word leaves g untouched.
        char[][] t = new char[ROWS][];
        for (int i = 0; i < ROWS; i++) t[i] = g[i].clone();
        for (int i = 0; i < 4; i++) {
            int r = w.row(i), c = w.col(i);
            if (r < 0 || r >= ROWS || c < 0 || c >= COLS) return false;
            // A shared cell is allowed only when both words have the same character there.
            if (t[r][c] != 0 && t[r][c] != w.text.charAt(i)) return false;
            t[r][c] = w.text.charAt(i);
        }
        List<Word> all = new ArrayList<>(words);
        all.add(w);
        // Every maximal run of 2+ cells must be exactly a placed idiom in that direction.
        for (int pass = 0; pass < 2; pass++) {
            boolean across = pass == 0;
            int lines = across ? ROWS : COLS, len = across ? COLS : ROWS;
            for (int a = 0; a < lines; a++) {
                for (int b = 0; b < len; ) {
                    int e = b;
                    while (e < len && (across ? t[a][e] : t[e][a]) != 0) e++;
                    if (e - b >= 2) {
                        int row = across ? a : b, col = across ? b : a;
                        // A run passes only if it is 4 long and some word in the same direction
                        // starts at its first cell, so parallel words touching side by side are
                        // rejected.
                        if (e - b != 4 || all.stream().noneMatch(x -> x.across == across && x.r == row && x.c == col))
                            return false;
                    }
                    // e is an empty cell or the edge, so scanning resumes just past it.
                    b = e + 1;
                }
            }
        }
        return true;
    }

    static void put(char[][] g, Word w) {
        for (int i = 0; i < 4; i++) g[w.row(i)][w.col(i)] = w.text.charAt(i);
    }

    /** Hides about {@code hide} cells per idiom, keeping 1-3 hidden in each; null if it can't. */
    static String hideAndWrite(List<Word> words, int hide, Random r) {
        char[][] g = new char[ROWS][COLS];
        for (Word w : words) put(g, w);
        for (int attempt = 0; attempt < 50; attempt++) {
            boolean[][] hidden = new boolean[ROWS][COLS];
            for (Word w : words) {
                // Each idiom hides hide random cells of its own; a crossing cell can be hidden by
                // either word.
                List<Integer> idx = new ArrayList<>(List.of(0, 1, 2, 3));
                Collections.shuffle(idx, r);
                for (int i = 0; i < hide; i++) hidden[w.row(idx.get(i))][w.col(idx.get(i))] = true;
            }
            // A word left with all four cells hidden shows one again, which can leave a crossing
            // word with none hidden; the check below catches that.
            for (Word w : words) {
                if (count(w, hidden) == 4) {
                    int i = r.nextInt(4);
                    hidden[w.row(i)][w.col(i)] = false;
                }
            }
            int total = 0;
            boolean ok = true;
            for (Word w : words) ok &= count(w, hidden) >= 1 && count(w, hidden) <= 3;
            for (boolean[] row : hidden) for (boolean h : row) total += h ? 1 : 0;
            // A try fails if any word ends up with 0 or 4 hidden cells, or if more than 27 cells
            // are hidden in all.
            if (!ok || total > 27) continue;
            List<String> parts = new ArrayList<>();
            for (int rr = 0; rr < ROWS; rr++)
                for (int c = 0; c < COLS; c++)
                    if (g[rr][c] != 0) parts.add(c + "," + (ROWS - 1 - rr) + "," + g[rr][c] + "," + (hidden[rr][c] ? 0 : 1));
            return String.join("#", parts);
        }
        // null after 50 failed tries lets crosswordLevels move on to another layout.
        return null;
    }

    static int count(Word w, boolean[][] hidden) {
        int n = 0;
        for (int i = 0; i < 4; i++) if (hidden[w.row(i)][w.col(i)]) n++;
        return n;
    }

    static Map<Character, List<String>> index(List<String> idioms) {
        Map<Character, List<String>> idx = new HashMap<>();
        for (String s : idioms)
            for (char ch : s.toCharArray()) {
                List<String> l = idx.computeIfAbsent(ch, x -> new ArrayList<>());
                // An idiom that repeats a character is listed only once under that character.
                if (!l.contains(s)) l.add(s);
            }
        return idx;
    }

    // ---- files

    static boolean is4(String s) {
        // 0x4e00-0x9fff is the CJK Unified Ideographs block; chars() gives UTF-16 units, so
        // characters outside that block fail.
        return s.length() == 4 && s.chars().allMatch(ch -> ch >= 0x4e00 && ch <= 0x9fff);
    }

    /** The 4-character idioms before the first '#' of each line; empty if the file is missing. */
    static Set<String> keys(Path file) throws IOException {
        Set<String> set = new LinkedHashSet<>();
        for (String line : lines(file)) {
            // The limit of 2 keeps the text before the first '#', or the whole line when there is
            // none.
            String key = line.split("#", 2)[0];
            if (is4(key)) set.add(key);
        }
        return set;
    }

    /** The seed list (or the filter itself when the list is missing), limited to the filter. */
    static List<String> idioms(String name, Set<String> filter) throws IOException {
        Path file = SEEDS.resolve(name);
        Set<String> set = new LinkedHashSet<>();
        for (String s : Files.exists(file) ? lines(file) : new ArrayList<>(filter))
            if (is4(s) && (filter.isEmpty() || filter.contains(s))) set.add(s);
        return new ArrayList<>(set);
    }

    static boolean enough(List<String> list, int n, String what) {
        if (list.size() >= n) return true;
        System.err.println("GenLevels: too few " + what + " idioms (" + list.size() + "), files skipped");
        return false;
    }

    static List<String> lines(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            // Strips a byte order mark and surrounding whitespace, and drops blank lines, so no
            // line is empty.
            s = s.replace("\uFEFF", "").trim();
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    static void write(Path file, List<String> lines) throws IOException {
        Files.createDirectories(file.getParent());
        // Overwrites the file, with one level per line and a final newline.
        Files.writeString(file, String.join("\n", lines) + "\n", StandardCharsets.UTF_8);
    }
}
