/*
 * Persists the highest level reached under key "p" and, after loading, resumes Riddle at the next
 * level, or at level 1 once the best reaches Riddle.maxLevel.
 */
package app.level3;

import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;

public class ProgressSave extends PrefScreen {

	int bestLevel;

	boolean justReachedMilestone;
	
	@Override
	protected void load(Prefs prop) {
		bestLevel = prop.getInt("p");
	}

	@Override
	protected void save(Prefs prop) {
		prop.putInt("p", bestLevel);
	}

	@Override
	protected void onLoaded() {
		if (bestLevel<Riddle.maxLevel) {
			Riddle.setCurrentLevel(bestLevel+1);
		} else {
			Riddle.setCurrentLevel(1);
		}
		
	}

	public void checkProgress() {
		int lev = Riddle.currentLevel;
		justReachedMilestone = false;
		if (lev > bestLevel) {
			bestLevel = lev;
			// Level 10 sets the flag; levels 11 through 14 do not.
			justReachedMilestone = lev % 5 == 0;
			persist();
		}
		
	}
}
