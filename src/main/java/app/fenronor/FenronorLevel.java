/*
 * Loads a puzzle level from one line of a text file, splits its content into per-character tiles
 * and scrambles the non-punctuation tiles so the player must put them back. current() loads the
 * static currentLevel, which setCurrent and advance move. load fills a small cache from the file
 * and hands the raw line to parse. parse builds the tiles and then calls shuffleTiles, which swaps
 * the shown texts and counts the unsolved tiles.
 */
package app.fenronor;

import app.util.text.Splitter;
import app.ui.UiBuilder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

class FenronorLevel {

	static int currentLevel = 1;

	// 前面是简单
	static int easyEnd = 400;
	// 后面是中等
	static int midEnd = 800;
	// 后面是困难
	static int hardEnd = 1000;

	/**
	 * Maps a level number to its raw file line; once it holds more than 32 entries, the whole map
	 * is cleared before new lines are read.
	 */
	private static final IntMap<String> cache = new IntMap<>(20);

	String name;
	String author;
	String translation;

	// 第几关
	int number;

	// 剩下几个没排对
	int unsolved;

	String content;

	// 当前的内容
	ArrayList<Tile[]> lines = new ArrayList<>();

	int charCount;

	int swapCount = 16;

	static void setCurrent(int now) {
		currentLevel = now;
	}

	static FenronorLevel current() {
		return load(currentLevel);
	}

	/**
	 * Stops at hardEnd: at level 1000 this returns false and currentLevel stays 1000.
	 */
	static boolean advance() {
		if (currentLevel < hardEnd) {
			currentLevel++;
			return true;
		}
		return false;
	}

	private static FenronorLevel load(int which) {
		if (!cache.containsKey(which)) {
			if (cache.size > 32) {
				cache.clear();
				log("清理 level_cache");
			}
			FileHandle defFile = Gdx.files.internal("res/cy_fenronor/levels.txt");
			BufferedReader reader = defFile.reader(5 * 1024, "UTF-8");
			try {
				String line;
				// A miss reads the requested line plus the next five into the cache, so asking for
				// level 12 caches 12 through 17 and the following calls skip the file.
				int last = which + 5;
				for (int i = 1; (line = reader.readLine()) != null && i <= last; ++i) {
					if (i >= which) {
						cache.put(i, line);
						log("cache level:" + i);
					}
				}
			} catch (IOException impossible) {
			} finally {
				StreamUtils.closeQuietly(reader);
			}
		}

		// 一段内容，可能有几行，每行用|隔开
		String line = cache.get(which);
		return parse(line, which);
	}

	private static FenronorLevel parse(String line, int which) {
		// The format is author#name#content#translation. With fewer than four fields the line is
		// logged, then reading split[3] throws.
		String[] split = line.split("#");

		if (split.length < 4) {
			log(which);
			log(line);
		}
		FenronorLevel level = new FenronorLevel();
		level.number = which;
		// 作者
		level.author = split[0];
		// 名字
		level.name = split[1];
		// 原数据
		level.content = split[2];
		// 译文
		level.translation = split[3];
		// 分成每行
		String[] lines = level.content.split("\\|");
		int count = 0;
		for (String text : lines) {
			// 每行分字
			String[] singles = Splitter.split(text);
			Tile[] chars = new Tile[singles.length];
			level.lines.add(chars);

			for (int i = 0; i < singles.length; i++) {
				Tile tile = new Tile(singles[i]);
				chars[i] = tile;
				// Punctuation tiles are left out of charCount and never shuffled.
				if (punctuation.contains(tile.original)) {
					tile.punctuation = true;
				} else {
					count++;
				}
			}
		}
		level.charCount = count;
		log("size:" + count);
		level.shuffleTiles();
		return level;
	}

	private void shuffleTiles() {
		// Example: 28 characters give 9 swaps and a swapCount of 10, while anything under 15
		// characters still gets 5 swaps.
		int swap = charCount / 3;
		if (swap < 5) {
			swap = 5;
		}
		log("swap:" + swap);
		swapCount = swap + 1;
		if (lines.size() > 6) {
			hasLongLine = true;
		}
		// Seeded with the level number, so a level is scrambled the same way every time it is
		// loaded.
		Random ran = new Random(number);
		ArrayList<Tile> all = new ArrayList<>(charCount);
		for (Tile[] line : lines) {
			for (Tile tile : line) {
				if (!tile.punctuation) {
					all.add(tile);
				}
			}
			if (line.length > 8) {
				hasLongLine = true;
			}
		}
		int len = all.size();
		// A swap may pick the same tile twice or undo an earlier swap, so unsolved is counted
		// afterwards instead of being derived from swap.
		for (int i = 0; i < swap; i++) {
			int first = ran.nextInt(len);
			int second = ran.nextInt(len);

			Tile from = all.get(first);
			Tile to = all.get(second);

			String temp = from.shown;
			from.shown = to.shown;
			to.shown = temp;
		}
		int count = 0;
		for (Tile tile : all) {
			if (!tile.isSolved()) {
				count++;
			}
		}
		unsolved = count;
	}

	boolean hasLongLine;
	static List<String> punctuation = Arrays.asList("，", "。", "！", "？", "；", "：", "、");

	static void log(Object msg) {
		UiBuilder.log(msg);
	}

	/**
	 * One character slot: original is the correct text and shown is the one displayed now; the
	 * tile is solved when they match.
	 */
	static class Tile {
		final String original;
		// 现在显示的文字
		String shown;
		// 标点符号
		boolean punctuation;

		public Tile(String original) {
			this.shown = this.original = original;
		}

		boolean isSolved() {
			return original.equals(shown);
		}

		@Override
		public String toString() {
			return original;
		}
	}

}
