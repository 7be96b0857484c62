/*
 * Holds the coin balance shared by every game and writes it to the prefs whenever play changes it.
 */
package app.calvera.data;

import app.game.Coins;
import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;

/**
 * Keeps the one coin balance of all games and saves it on every change.
 */
public class Shop extends PrefScreen {

    public final Coins coins = new Coins() {
        @Override
        public void onChanged() {
            persist();
        }
    };

    @Override
    protected void load(Prefs prefs) {
        // set() doesn't call onChanged, so loading the balance doesn't write it straight back.
        coins.set(prefs.getInt("coins"));
    }

    @Override
    protected void save(Prefs prefs) {
        prefs.putInt("coins", coins.get());
    }
}
