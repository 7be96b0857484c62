/*
 * Stores only the crossword's one-time bonus flag in the prefs. The gold it holds is the shared
 * Coins passed in, and this screen never saves it.
 */
package app.calvera.data;

import app.game.Coins;
import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;

/**
 * The crossword's one-time level-5 bonus flag; gold is the shared coin balance.
 */
public class CalveraProgress extends PrefScreen {

    public final Coins gold;
    public boolean firstBonus;

    public CalveraProgress(Coins gold) {
        this.gold = gold;
    }

    @Override
    protected void load(Prefs prefs) {
        // A missing flag reads as true, so a fresh install still has the bonus to give.
        firstBonus = prefs.getBool("firstBonus", true);
    }

    @Override
    protected void save(Prefs prefs) {
        prefs.putBool("firstBonus", firstBonus);
    }
}
