/*
 * Keeps the best cleared quiz level under key p. On load it starts at the level after that one, or
 * at level 1 once the best reaches QuizLevel.maxLevel.
 */
package app.idiom;

import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;

public class IdiomScreen extends PrefScreen {
    int bestLevel;

    boolean newRecord;


    @Override
    protected void load(Prefs prefs) {
        bestLevel = prefs.getInt("p");
    }


    @Override
    protected void save(Prefs prefs) {
        prefs.putInt("p", bestLevel);
    }

    @Override
    protected void onLoaded() {
        if(bestLevel < QuizLevel.maxLevel) {
            QuizLevel.setCurrentLevel(bestLevel + 1);
        } else {
            QuizLevel.setCurrentLevel(1);
        }
    }

    /** 检测是否新纪录 */
    public void checkRecord() {
        newRecord = false;
        if(QuizLevel.currentLevel > bestLevel) {
            bestLevel = QuizLevel.currentLevel;
            // A record is flagged only at multiples of five: a new best of 10 sets newRecord, 11
            // does not.
            newRecord = (bestLevel %5 == 0);
            persist();
        }
    }
}
