/*
 * Loads puzzle levels from a text file, one line per level, and builds the shuffled set of
 * candidate characters for the board. currentLevel is shared static state: advanceLevel and
 * setCurrentLevel move it, and loadCurrent reads it. Lines are read in blocks into a static cache,
 * so consecutive levels rarely reopen the file.
 */
package app.level3;

import app.lib.util.RandomUtil;
import app.util.text.Splitter;
import app.ui.UiBuilder;
import app.ui.file.FileUtil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

class Riddle {
	/**
	 * 1-based, and also the line number read from the level file.
	 */
	static int currentLevel = 1;
	static int maxLevel = 2255;

	
	/**
	 * No range check: the next load uses the value exactly as given.
	 */
	static void setCurrentLevel(int level) {
		currentLevel = level;
	}
	
	// 关名
	String name;
	// 答案
	String answer;

	// 答案拆成的单字
	String[] chars;
	
	/** 打乱后的候选单字 */
	String[] content;
	
	String hint;
	int number;
	
	/**
	 * A level is only complete after buildLetters fills content.
	 */
	static Riddle loadCurrent() {
		Riddle level =  loadLevel(currentLevel);
		level.buildLetters();
		return level; 
	}
	
	/**
	 * @return 是否还有下一关
	 */
	static boolean advanceLevel() {
		// Stops at maxLevel and returns false there without changing currentLevel.
		if (currentLevel < maxLevel) {
			currentLevel++;
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Seeded with the level number, so a level always gets the same fillers and order. Example: a
	 * 4-character answer plus 14 fillers gives 18.
	 */
	void buildLetters() {
		String s = FileUtil.readFile("res/cy_xhy/tail.txt");
		String[] tail = Splitter.split(s);
		// The same seeded Random drives both sample and shuffle, so changing the order of these
		// calls changes every level's board.
		Random random = new Random(this.number);
		
		int need = 18 - answer.length();
		// Filler indexes are distinct, so no tail entry is used twice; if tail has fewer than need
		// entries, all of them are used and the board holds fewer than 18.
		List<Integer> ids = RandomUtil.sample(0, tail.length, need, random);
		
		List<String> letters = new ArrayList<String>(18);
		
		for (Integer id : ids) {
			letters.add(tail[id]);
		}
		for (String l : this.chars) {
			letters.add(l);
		}
		Collections.shuffle(letters, random);
		
		this.content = letters.toArray(new String[0]);
	}
	
	private static final IntMap<String>levelCache = new IntMap<String>(20);
	
	/**
	 * On a cache miss the file is read from the start. Lines levelNum to levelNum+5 (1-based) are
	 * cached, and the cache is cleared once it holds more than 32 entries.
	 */
	private static Riddle loadLevel(int levelNum) {
		if (!levelCache.containsKey(levelNum)) {
			// The size is checked before the new block is added, so after a miss the cache can
			// hold up to 38 entries.
			if (levelCache.size > 32) {
				levelCache.clear();
				UiBuilder.log("清理 level_cache");
			}
			FileHandle handle = Gdx.files.internal("res/cy_njjzw/njjzw.txt");
			BufferedReader in = handle.reader(5*1024, "UTF-8");
			String line;
			int i=1;
			try {
				while (((line = in.readLine()) != null) && i<=(levelNum+5)) {
					if (i<levelNum) {
						i++;
						continue;
					}
					levelCache.put(i, line);
					UiBuilder.log("cache level:"+i);
					i++;
				}
			} catch (IOException e) {
			} finally {
				StreamUtils.closeQuietly(in);
			}
		}

		String line = levelCache.get(levelNum);
		return parseLevel(line, levelNum);
	}

	/**
	 * Line format is name#answer#hint.
	 */
	private static Riddle parseLevel(String line, int levelNum) {
		String[] fields = Splitter.split(line, "#");
		Riddle level = new Riddle();
		level.number = levelNum;
		level.name = fields[0];
		level.answer = fields[1];
		level.hint = fields[2];
		
		level.chars = Splitter.split(level.answer);
		return level;
	}

}
