/*
 * Keeps the won-level count and the favourite idioms in the prefs. Every win and every change to
 * the favourites writes them back through persist(), because Favorites is given persist as its
 * callback.
 */
package app.calvera.data;

import app.game.Favorites;
import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;

/**
 * The player's favourite idioms and number of won levels, saved on every change.
 */
public class Achievements extends PrefScreen {

    public final Favorites favorites = new Favorites(this::persist);
    public int wins;

    public void recordWin() {
        wins++;
        persist();
    }

    @Override
    protected void load(Prefs prefs) {
        wins = prefs.getInt("wins");
        favorites.items.clear();
        // Favourites are stored as one comma-joined string. Empty pieces are skipped, so a missing
        // value loads no favourites and a,,b loads two.
        for (String word : prefs.getString("favorites", "").split(",")) {
            if (!word.isEmpty()) {
                favorites.items.add(word);
            }
        }
    }

    @Override
    protected void save(Prefs prefs) {
        prefs.putInt("wins", wins);
        prefs.putString("favorites", String.join(",", favorites.items));
    }
}
