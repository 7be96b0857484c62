/*
 * Persists hard-mode progress: a hint counter, the current tier and the best level reached in each
 * of three tiers (levels up to 800, up to 1300, and above). load and save use the same keys,
 * onLoaded turns the stored tier and best level into LevelLoader's current level, and recordLevel
 * updates the tier's best after a win and sets newRecord for the win screen. Any change to the
 * counter calls persist straight away.
 */
package app.level2;

import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;
import app.common.util.Counter;

public class HardLevelState extends PrefScreen {
    static String SAVE_KEY = "xxtp";
    int tier1Best;
    int tier2Best;
    int tier3Best;
    int tier;

    boolean newRecord;

    @Override
    protected void load(Prefs pref) {
        int num = pref.getInt(SAVE_KEY);
        counter.set(num);

        tier1Best = pref.getInt("hard1", 0);
        // Each tier's default best is the level just before that tier begins, so a fresh tier 2
        // resumes at 801 and a fresh tier 3 at 1301.
        tier2Best = pref.getInt("hard2", 800);
        tier3Best = pref.getInt("hard3", 1300);
        tier = pref.getInt("hard", 1);
    }

    @Override
    protected void save(Prefs pref) {
        pref.putInt(SAVE_KEY, counter.get());
        pref.putInt("hard", tier);

        pref.putInt("hard1", tier1Best);
        pref.putInt("hard2", tier2Best);
        pref.putInt("hard3", tier3Best);
    }

    @Override
    protected void onLoaded() {
        if (tier == 0) {
            LevelLoader.setCurrentLevel(1);

        } else if (tier == 1) {
            LevelLoader.setCurrentLevel(tier1Best + 1);

        } else if (tier == 2) {
            LevelLoader.setCurrentLevel(tier2Best + 1);

        } else {
            // 1600 is the last level (advanceLevel stops there), so a finished tier 3 resumes at
            // 1600 instead of going past it.
            if (tier3Best < 1600) {
                LevelLoader.setCurrentLevel(tier3Best + 1);

            } else {
                LevelLoader.setCurrentLevel(1600);
            }
        }
    }

    Counter counter = new Counter() {
        @Override
        public void onChanged() {
            HardLevelState.this.persist();
        }
    };

    public void recordLevel() {
        int level = LevelLoader.currentLevel;

        persist();
        // Cleared on every win, so it only stays true for the level just recorded.
        newRecord = false;

        //新的最高关卡是5的倍数时标记
        if (level <= 800) {
            tier = 1;
            if (level > tier1Best) {
                tier1Best = level;
                // A new best that is a multiple of 5 is flagged: with best 804, winning 805 sets
                // newRecord; replaying 805 later leaves it false.
                newRecord = level % 5 == 0;
            }

        } else if (level <= 1300) {
            tier = 2;
            if (level > tier2Best) {
                tier2Best = level;
                newRecord = level % 5 == 0;
            }
        } else {
            tier = 3;
            if (level > tier3Best) {
                tier3Best = level;
                newRecord = level % 5 == 0;
            }
        }
    }

}
