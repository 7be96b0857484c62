/*
 * Keeps the free hint count, the highest finished level of each tier and the last played tier in
 * preferences. On load it points FenronorLevel at the level to play next.
 */
package app.fenronor;

import app.common.util.Counter;
import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;

/**
 * hard1：进度
 */
public class ProgressScreen extends PrefScreen {
	static String hintsKey = "ti";

	int bestHard1;
	int bestHard2;
	int bestHard3;

	// 模式: 1,2,3难度
	int mode;

	boolean newRecord;
	Counter freeHints = new Counter() {
		@Override
		public void onChanged() {
			persist();
		}
	};

	@Override
	protected void load(Prefs pref) {
		int num = pref.getInt(hintsKey);
		freeHints.set(num);

		bestHard1 = pref.getInt("hard1", 0);
		// Level numbers run across all tiers, so tiers 2 and 3 start from the previous tier's end
		// rather than from 0.
		bestHard2 = pref.getInt("hard2", FenronorLevel.easyEnd);
		bestHard3 = pref.getInt("hard3", FenronorLevel.midEnd);

		mode = pref.getInt("hard", 1);

	}

	@Override
	protected void save(Prefs pref) {
		pref.putInt(hintsKey, freeHints.get());
		pref.putInt("hard", mode);
		pref.putInt("hard1", bestHard1);
		pref.putInt("hard2", bestHard2);
		pref.putInt("hard3", bestHard3);
	}

	@Override
	protected void onLoaded() {
		if (mode == 0) {
			FenronorLevel.setCurrent(1);
		} else if (mode == 1) {
			FenronorLevel.setCurrent(bestHard1 + 1);
		} else if (mode == 2) {
			FenronorLevel.setCurrent(bestHard2 + 1);
		} else {
			// No level exists past hardEnd, so a finished tier 3 replays the last level.
			if (bestHard3 < FenronorLevel.hardEnd) {
				FenronorLevel.setCurrent(bestHard3 + 1);
			} else {
				FenronorLevel.setCurrent(FenronorLevel.hardEnd);
			}
		}
	}

	/**
	 * Files the current level under the tier its number falls in and sets mode to that tier.
	 * newRecord is true only when a new best is a multiple of 5, for example 35 but not 36.
	 */
	public void updateBest() {
		int cur = FenronorLevel.currentLevel;
		persist();
		newRecord = false;
		if (cur <= FenronorLevel.easyEnd) {
			mode = 1;
			if (cur > bestHard1) {
				bestHard1 = cur;
				newRecord = cur % 5 == 0;
			}
		} else if (cur <= FenronorLevel.midEnd) {
			mode = 2;
			if (cur > bestHard2) {
				bestHard2 = cur;
				newRecord = cur % 5 == 0;
			}
		} else {
			mode = 3;
			if (cur > bestHard3) {
				bestHard3 = cur;
				newRecord = cur % 5 == 0;
			}
		}
	}

}
