/*
 * Describes one idiom-chain level as an 8 by 10 grid of lettered tiles and finds every four-tile
 * straight run in it. Static members track the current level number and read level lines from one
 * of three text files through a small cache. loadLevel fetches the line, parseLevel fills the grid
 * from it, and findChains links each tile to its horizontal and vertical chains.
 */
package app.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.StreamUtils;

import app.ui.UiBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 成语接龙每一关的格式
 */
class IdiomLevel {
    //关卡编号
    int levelNumber = 6;
    //关卡的格子布局
    IdiomTile[][] tiles = new IdiomTile[8][10];
    //可以成语的序列（每个成语包含的格子）
    HashSet<IdiomChain> chains = new HashSet<>();

    IdiomTile getTile(int row, int col) {
        return tiles[row][col];
    }

    /**
     * Walks rows from 7 down to 0 and columns left to right, skipping empty cells and flagged
     * tiles.
     */
    List<IdiomTile> getPlayableTiles() {
        List<IdiomTile> list = new ArrayList<>();
        for (int row = 7; row >= 0; row--) {
            for (int col = 0; col < 10; col++) {
                IdiomTile tile = tiles[row][col];
                if (tile != null) {
                    if (!tile.flagged) {
                        list.add(tile);
                    }
                }
            }
        }
        return list;
    }

    void findChains() {
        //所有能组成的成语组合
        for (int row = 7; row >= 0; row--) {
            // A match makes col jump 3 ahead before the loop's increment, so runs never overlap:
            // tiles in columns 0 to 4 give one chain for 0 to 3, and column 4 starts none.
            for (int col = 0; col < 7; col++) {
                if (this.tiles[row][col] != null && this.tiles[row][col + 1] != null && this.tiles[row][col + 2] != null && this.tiles[row][col + 3] != null) {
                    IdiomChain chain = new IdiomChain();
                    chain.tiles[0] = this.tiles[row][col];
                    chain.tiles[1] = this.tiles[row][col + 1];
                    chain.tiles[2] = this.tiles[row][col + 2];
                    chain.tiles[3] = this.tiles[row][col + 3];
                    col = col + 3;
                    //计算最终的成语
                    String text = "";
                    for (IdiomTile tile : chain.tiles) {
                        text = text + tile.letter;
                        // Each tile keeps a link to the chain covering it in this direction.
                        tile.horizontalChain = chain;
                    }
                    chain.text = text;
                    chains.add(chain);
                }
            }
        }
        for (int col = 0; col < 10; col++) {
            // A vertical chain reads row, row-1, row-2, row-3, so its text starts at the higher
            // row. row stops at 3 to keep row-3 in range, and a match skips 3 rows the same way.
            for (int row = 7; row >= 3; row--) {
                if (this.tiles[row][col] != null && this.tiles[row - 1][col] != null && this.tiles[row - 2][col] != null && this.tiles[row - 3][col] != null) {
                    IdiomChain chain = new IdiomChain();
                    chain.tiles[0] = this.tiles[row][col];
                    chain.tiles[1] = this.tiles[row - 1][col];
                    chain.tiles[2] = this.tiles[row - 2][col];
                    chain.tiles[3] = this.tiles[row - 3][col];
                    row = row - 3;
                    //计算最终的成语
                    StringBuilder text = new StringBuilder();
                    for (IdiomTile tile : chain.tiles) {
                        text.append(tile.letter);
                        tile.verticalChain = chain;
                    }
                    chain.text = text.toString();
                    chains.add(chain);
                }
            }
        }
        UiBuilder.log("本关成语:" + chains.size());
        UiBuilder.trace(chains);
    }

    static class IdiomTile {
        int row;
        int col;
        String letter;
        boolean flagged;
        IdiomChain horizontalChain;
        IdiomChain verticalChain;
    }

    static class IdiomChain {
        String text;
        IdiomTile[] tiles = new IdiomTile[4];

        @Override
        public String toString() {
            return text;
        }
    }

    static int currentLevel = 1;

    /**
     * Raw level lines keyed by level number; once it holds more than 32 it is emptied before the
     * next file read.
     */
    private static final IntMap<String> levelCache = new IntMap<>(20);

    static void setCurrentLevel(int now) {
        currentLevel = now;
    }

    static IdiomLevel loadCurrent() {
        return loadLevel(currentLevel);
    }

    static boolean advanceLevel() {
        // Levels stop at 3600; there currentLevel stays put and false is returned.
        if (currentLevel < 3600) {
            currentLevel++;
            return true;
        }
        return false;
    }

    private static IdiomLevel loadLevel(int which) {
        if (!levelCache.containsKey(which)) {
            if (levelCache.size > 32) {
                levelCache.clear();
                UiBuilder.log("清理 level_cache");
            }
            int count;
            String filepath;
            if (which <= 1200) {
                count = 1;
                filepath = "res/cy_tzjl/cytz_1.txt";
            } else if (which <= 2400) {
                count = 1201;
                filepath = "res/cy_tzjl/cytz_2.txt";
            } else {
                count = 2401;
                filepath = "res/cy_tzjl/cytz_3.txt";
            }
            BufferedReader reader = Gdx.files.internal(filepath).reader(5 * 1024, "UTF-8");
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (count >= which) {
                        if (count > which + 5) {
                            break;
                        }
                        levelCache.put(count, line);
                        UiBuilder.log("cache level:" + count);
                    }
                    count++;
                }
            } catch (IOException e) {
            } finally {
                StreamUtils.closeQuietly(reader);
            }
        }
        String line = levelCache.get(which);
        return parseLevel(line, which);
    }

    static IdiomLevel parseLevel(String line, int which) {
        IdiomLevel level = new IdiomLevel();
        level.levelNumber = which;
        // Each '#'-separated part must read col,row,letter,flag, with row below 8 and col below
        // 10. Parts with another field count are skipped, and flag "1" marks the tile flagged.
        String[] parts = line.split( "#");
        for (String part : parts) {
            String[] split = part.split( ",");
            if (split.length == 4) {
                IdiomTile tile = new IdiomTile();
                tile.col = Integer.parseInt(split[0]);
                tile.row = Integer.parseInt(split[1]);
                level.tiles[tile.row][tile.col] = tile;
                tile.letter = split[2];
                if ("1".equals(split[3])) {
                    tile.flagged = true;
                } else {
                    tile.flagged = false;
                }
            }
        }
        // Chains are found only after every tile is placed, since the scan needs whole rows and
        // columns.
        level.findChains();
        return level;
    }
}
