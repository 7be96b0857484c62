/*
 * Turns one line of a bundled level file into a laid-out grid of character tiles for a numbered
 * level. load reads the requested line and the next five into a shared cache, and fromLine splits
 * it into idioms, one Segment each, alternating horizontal and vertical. generate then places the
 * segments: buildGrid stacks one row per horizontal segment and four single-tile rows per vertical
 * one, and dropTiles lets tiles fall toward row 0 in each column. The static currentLevel, set by
 * setCurrent and stepped by advance, picks the level that current() loads.
 */
package app.board;

import app.ui.UiBuilder;
import app.lib.util.RandomUtil;
import app.util.text.Splitter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

class PuzzleLevel {

    static int currentLevel = 1;
    /**
     * Raw level lines keyed by level number, shared by all loads; parsing is redone on each load,
     * so every call returns a new PuzzleLevel.
     */
    private static final IntMap<String> levelCache = new IntMap<>(20);

    int number;
    String[] idioms;

    ArrayList<Segment> segments;

    Tile[][] grid;
    int columns;
    int rows;

    int bannerColumns;
    int bannerRows;

    static class Tile {
        String text;
        Segment segment;
        Block block;
    }

    static class Segment {
        String text;
        Tile[] tiles = new Tile[4];
        boolean horizontal;
        /**
         * When set on a horizontal segment, buildGrid lays its tiles right to left.
         */
        boolean reversed = false;
        boolean marked;
    }

    private static PuzzleLevel fromLine(String data, int levelNumber) {
        String[] parts = data.split("#");
        PuzzleLevel lvl = new PuzzleLevel();
        lvl.number = levelNumber;

        // Seed with the level number so every level is laid out the same way each time
        MathUtils.random = new Random(lvl.number);

        // Every '#'-separated part except the last becomes an idiom.
        int count = parts.length - 1;
        lvl.idioms = Arrays.copyOf(parts, count);
        lvl.segments = new ArrayList<>(count);

        UiBuilder.log("level:" + lvl.number);
        UiBuilder.log(count + "个成语：" + Arrays.asList(lvl.idioms));

        int idx = 0;
        int horizontalIndex = 0;

        for (String text : lvl.idioms) {
            Segment seg = new Segment();
            lvl.segments.add(seg);

            seg.text = text;
            // buildGrid reads exactly four tiles per segment, so each idiom must split into at
            // least four pieces.
            String[] chars = Splitter.split(text);

            seg.tiles = new Tile[chars.length];
            for (int i = 0; i < chars.length; i++) {
                Tile tile = new Tile();
                seg.tiles[i] = tile;

                tile.segment = seg;
                tile.text = chars[i];
            }

            // Even indexes are horizontal and odd ones vertical, so every vertical segment
            // directly follows a horizontal one.
            boolean horizontal = idx % 2 == 0;
            seg.horizontal = horizontal;

            if (horizontal) {
                // The random boolean is drawn for every horizontal segment, keeping the seeded
                // sequence fixed, but only the 2nd, 4th and later even-numbered horizontal
                // segments can actually be reversed.
                boolean flip = MathUtils.randomBoolean();
                seg.reversed = horizontalIndex++ % 2 == 1 && flip;
            }

            idx++;
        }

        lvl.generate();

        return lvl;
    }

    private void generate() {
        buildGrid();
        dropTiles();
    }

    private void buildGrid() {
        int segCount = segments.size();

        // Up to 4 segments give 5 columns, up to 6 give 6, up to 9 give 7 and more give 8, with
        // the banner sizes set alongside.
        if (segCount <= 4) {
            columns = 5;
            bannerColumns = 2;
            bannerRows = 2;
        } else if (segCount <= 6) {
            columns = 6;
            bannerColumns = 3;
            bannerRows = 2;
        } else if (segCount <= 9) {
            columns = 7;
            bannerColumns = 3;
            bannerRows = 3;
        } else {
            columns = 8;
            bannerColumns = 3;
            bannerRows = 4;
        }

        ArrayList<Tile[]> rows = new ArrayList<>();

        IntArray collected = new IntArray(columns);
        IntArray pool = new IntArray(columns);

        for (int i = 0; i < segCount; i++) {
            Segment seg = segments.get(i);

            if (seg.horizontal) {
                int x;

                // Start columns come from a shuffled pool refilled from RandomUtil.range(0,
                // columns - 4) whenever it is empty, so starts spread out before any repeat;
                // shuffle and the random pick below both draw on MathUtils.random, which fromLine
                // seeded.
                if (pool.isEmpty()) {
                    pool.addAll(RandomUtil.range(0, columns - 4));
                    pool.shuffle();
                }
                x = pool.pop();

                Tile[] row = new Tile[columns];
                rows.add(row);

                if (!seg.reversed) {
                    for (int c = 0; c < 4; c++)
                        row[x + c] = seg.tiles[c];
                } else {
                    for (int c = 0; c < 4; c++)
                        row[x + c] = seg.tiles[3 - c];
                }

            } else {
                IntArray free = new IntArray(6);
                Tile[] prev = rows.get(rows.size() - 1);
                // Free columns are the empty cells of the horizontal row directly below.
                for (int c = 0; c < prev.length; c++) {
                    if (prev[c] == null)
                        free.add(c);
                }

                // collected holds columns already used by vertical segments and is reset once it
                // reaches columns entries, so vertical segments avoid reusing a column until then.
                if (collected.size == columns) {
                    collected.clear();
                    UiBuilder.log("verticalIds clear");
                }
                free.removeAll(collected);

                int x = free.random();
                collected.add(x);

                // Four new rows, one tile each, stack the segment with its last tile in the lowest
                // row index and its first tile in the highest.
                for (int c = 0; c < 4; c++) {
                    Tile[] row = new Tile[columns];
                    rows.add(row);
                    row[x] = seg.tiles[3 - c];
                }
            }
        }

        // Each built row array becomes a grid row directly, replacing the arrays allocated by new
        // Tile[rows][columns].
        this.rows = rows.size();
        this.grid = new Tile[this.rows][columns];

        for (int r = 0; r < this.rows; r++)
            this.grid[r] = rows.get(r);
    }

    /**
     * Compacts each column toward row 0: every empty cell takes the nearest tile above it in the
     * same column, whose cell is then cleared. Example: a column with tiles only at rows 2 and 5
     * ends with them at rows 0 and 1. rows then becomes one past the highest cell that received a
     * moved tile, while the grid array keeps its length.
     */
    private void dropTiles() {
        int maxRow = 0;
        for (int c = 0; c < columns; c++) {
            for (int r = 0; r < rows - 1; r++) {
                Tile tile = grid[r][c];
                if (tile != null) continue;

                Tile above = null;
                int aboveRow;
                for (aboveRow = r + 1; aboveRow < rows; aboveRow++) {
                    above = grid[aboveRow][c];
                    if (above != null) break;
                }

                if (above != null) {
                    grid[r][c] = above;
                    grid[aboveRow][c] = null;

                    if (r > maxRow)
                        maxRow = r;
                }
            }
        }
        rows = maxRow + 1;
    }

    static void setCurrent(int idx) {
        currentLevel = idx;
    }

    static boolean advance() {
        // Returns false and leaves the level unchanged once level 800 is reached.
        if (currentLevel < 800) {
            currentLevel++;
            return true;
        }
        return false;
    }

    static PuzzleLevel current() {
        return load(currentLevel);
    }

    private static PuzzleLevel load(int number) {
        if (!levelCache.containsKey(number)) {
            if (levelCache.size > 32) {
                levelCache.clear();
                UiBuilder.log("清理 level_cache");
            }

            FileHandle file = Gdx.files.internal("res/cy_fkxc/levels.txt");
            BufferedReader reader = file.reader(5 * 1024, "UTF-8");

            try {
                String line;
                int idx = 1;
                while ((line = reader.readLine()) != null && idx <= number + 5) {
                    if (idx >= number) {
                        levelCache.put(idx, line);
                        UiBuilder.log("cache level:" + idx);
                    }
                    idx++;
                }

            } catch (IOException e) {
            } finally {
                StreamUtils.closeQuietly(reader);
            }
        }
        return fromLine(levelCache.get(number), number);
    }
}
