/*
 * Builds rounds from pairs of texts that differ by character, recording the characters they share
 * and the differing pair. It can also check each pair's text against a master list.
 */
package app.solbetec;

import app.util.text.Splitter;
import app.ui.file.FileUtil;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class SolbetecLevel {

	// 0:四字
	String[] common = new String[4];
	// 1:不同的
	String textA;
	String textB;
	// 2:不同的
	String diffA;
	String diffB;

	// 逐字比较，记录相同的字和不同的字
	void compare() {
		String[] splitA = Splitter.split(textA);
		String[] splitB = Splitter.split(textB);
		for (int i = 0; i < splitA.length; i++) {
			if (splitA[i].equals(splitB[i])) {
				common[i] = splitA[i];
			} else {
				common[i] = null;
				diffA = splitA[i];
				diffB = splitB[i];
			}
		}
	}

	/**
	 * Draws count distinct random line indices, so count must not exceed the number of lines or
	 * the loop never ends. The second field becomes textA and the first becomes textB.
	 */
	static List<SolbetecLevel> loadRandom(int count) {
		String path = "res/cy_solbetec/pg.txt";
		List<String> lines = FileUtil.readLines(path);
		int len = lines.size();
		Random ran = new Random();
		IntArray rands = new IntArray();
		while (rands.size < count) {
			int i = ran.nextInt(len);
			if (!rands.contains(i)) {
				rands.add(i);
			}
		}
		List<SolbetecLevel> list = new ArrayList<>(count);
		for (int i : rands.toArray()) {
			String line = lines.get(i);
			String[] splits = line.split("#");
			SolbetecLevel level = new SolbetecLevel();
			level.textA = splits[1];
			level.textB = splits[0];
			level.compare();
			list.add(level);
		}
		return list;
	}

	public static void checkAll() {
		String path = "res/cy_solbetec/pg.txt";
		List<String> lines = FileUtil.readLines(path);

		for (String s : lines) {
			String words = s.split("#")[1];
			boolean find = findInAll(words);
			if (!find) {
				System.err.println("not:" + words);
			}
		}

	}

	/**
	 * Rereads the whole list on each call and matches only the text before the first #. A read
	 * error is printed and reported as not found.
	 */
	static boolean findInAll(String words) {
		String path = "res/cy_com/all.txt";
		BufferedReader br = null;
		try {
			br = FileUtil.reader(path);
			String line;
			while ((line = br.readLine()) != null) {
				String cy = line.split("#", 7)[0];
				if (cy.equals(words)) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(br);
		}
		return false;
	}
}
