/*
 * Stores per-range best levels, the last played range and the free-tip count in preferences, and
 * on load decides which level to resume. recordLevel updates the range of the current level and
 * flags a five-level bonus, and the free-tip counter persists itself whenever it changes.
 */
package app.level;

import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;

import app.common.util.Counter;

/**
 * Keeps best levels for three ranges and the free-tip count held by freeTips, and persists all of it.
 */
public class LevelProgress extends PrefScreen {
    private static String tipsKey = "tztp";
    // Highest level reached in each range (up to 1200, up to 2400, above)
    int bestLow, bestMid, bestHigh;
    // Range of the last recorded level; 0 starts over from level 1
    int tier;
    boolean bonusReady;
    Counter freeTips = new SavingCounter();

    @Override
    protected void load(Prefs pref) {
        freeTips.set(pref.getInt(tipsKey));
        // Defaults are each range's starting point, so a fresh profile resumes at 1, 1201 or 2401
        // through bestX + 1.
        bestLow = pref.getInt("hard1", 0);
        bestMid = pref.getInt("hard2", 1200);
        bestHigh = pref.getInt("hard3", 2400);
        tier = pref.getInt("hard", 1);
    }

    @Override
    protected void save(Prefs p) {
        p.putInt(tipsKey, freeTips.get());
        p.putInt("hard", tier);
        p.putInt("hard1", bestLow);
        p.putInt("hard2", bestMid);
        p.putInt("hard3", bestHigh);
    }

    @Override
    protected void onLoaded() {
        if (tier == 0) {
            IdiomLevel.setCurrentLevel(1);
        } else if (tier == 1) {
            IdiomLevel.setCurrentLevel(bestLow + 1);
        } else if (tier == 2) {
            IdiomLevel.setCurrentLevel(bestMid + 1);
        } else if (bestHigh < 3600) {
            IdiomLevel.setCurrentLevel(bestHigh + 1);
        } else {
            IdiomLevel.setCurrentLevel(3600);
        }
    }

    public void recordLevel() {
        int level = IdiomLevel.currentLevel;
        // bonusReady is not saved and becomes true only when a new best in the range is a multiple
        // of five, for example when 1205 is first cleared; replaying it leaves the flag false.
        bonusReady = false;
        persist();
        if (level <= 1200) {
            tier = 1;
            if (level > bestLow) {
                bestLow = level;
                bonusReady = level % 5 == 0;
            }
        } else if (level <= 2400) {
            tier = 2;
            if (level > bestMid) {
                bestMid = level;
                bonusReady = level % 5 == 0;
            }
        } else {
            tier = 3;
            if (level > bestHigh) {
                bestHigh = level;
                bonusReady = level % 5 == 0;
            }
        }
    }

    /**
     * Hooks the counter's change callback to persist, so tip changes are stored without a separate
     * save call.
     */
    private class SavingCounter extends Counter {
        @Override
        public void onChanged() {
            persist();
        }
    }

}
