/*
 * Keeps the player's puzzle progress and free-tip count in preferences. load reads a current tier
 * and a best level per tier, and onLoaded turns them into the level to open. recordLevel updates
 * them after a win and flags a new best on a multiple-of-five level.
 */
package app.board;

import app.common.util.Counter;
import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;

public class ProgressPrefs extends PrefScreen {

    static String tipsKey = "fktp";
    //当前难度
    int hardMode;
    //最佳关卡
    int bestHard1;
    int bestHard2;
    int bestHard3;

    //本关是否为五的倍数关的新纪录
    boolean newBest;

    /**
     * Changes reported through onChanged write all progress back via persist, so the tip count is
     * stored with the tier and bests.
     */
    Counter freeTips = new Counter() {
        @Override
        public void onChanged() {
            ProgressPrefs.this.persist();
        }
    };

    @Override
    protected void load(Prefs pref) {
        freeTips.set(pref.getInt(tipsKey));
        bestHard1 = pref.getInt("hard1", 0);
        // The defaults are where each tier begins: a best of 300 in tier 2 or 600 in tier 3 means
        // no level of that tier is cleared yet.
        bestHard2 = pref.getInt("hard2", 300);
        bestHard3 = pref.getInt("hard3", 600);
        hardMode = pref.getInt("hard", 1);
    }

    @Override
    protected void save(Prefs pref) {
        pref.putInt(tipsKey, freeTips.get());
        pref.putInt("hard", hardMode);
        //历史最佳
        pref.putInt("hard1", bestHard1);
        pref.putInt("hard2", bestHard2);
        pref.putInt("hard3", bestHard3);
    }

    @Override
    protected void onLoaded() {
        //从当前难度最佳关卡的下一关进入
        if (hardMode == 0) {
            PuzzleLevel.setCurrent(1);
        } else if (hardMode == 1) {
            PuzzleLevel.setCurrent(bestHard1 + 1);
        } else if (hardMode == 2) {
            PuzzleLevel.setCurrent(bestHard2 + 1);
        } else {
            // Tier 3 resumes one past its best but never beyond 800, so a best of 799 opens 800
            // and a best of 800 also opens 800.
            if (bestHard3 < 800) {
                PuzzleLevel.setCurrent(bestHard3 + 1);
            } else {
                PuzzleLevel.setCurrent(800);
            }
        }
    }

    public void recordLevel() {
        int progress = PuzzleLevel.currentLevel;
        newBest = false;
        persist();
        // The tier follows the level number: 1 to 300, 301 to 600, or above. First clearing level
        // 305 sets tier 2, raises bestHard2 to 305 and sets newBest, while replaying 305 later
        // leaves newBest false.
        if (progress <= 300) {
            hardMode = 1;
            if (progress > bestHard1) {
                bestHard1 = progress;
                //五的倍数关的新纪录
                if (progress % 5 == 0) {
                    newBest = true;
                }
            }
        } else if (progress <= 600) {
            hardMode = 2;
            if (progress > bestHard2) {
                bestHard2 = progress;
                //五的倍数关的新纪录
                if (progress % 5 == 0) {
                    newBest = true;
                }
            }
        } else {
            hardMode = 3;
            if (progress > bestHard3) {
                bestHard3 = progress;
                //五的倍数关的新纪录
                if (progress % 5 == 0) {
                    newBest = true;
                }
            }
        }
    }
}
