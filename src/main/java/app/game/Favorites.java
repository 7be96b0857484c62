/*
 * Keeps the favourite idioms in order. The change callback runs only when add or remove actually
 * changes the list.
 */
package app.game;

import java.util.ArrayList;

/**
 * The player's favourite idioms in the order added; every change runs changed (to persist).
 */
public class Favorites {

    public final ArrayList<String> items = new ArrayList<>();
    private final Runnable changed;

    public Favorites(Runnable changed) {
        this.changed = changed;
    }

    public void add(String word) {
        // A word already present is ignored and triggers no save, so add never puts a word in
        // twice.
        if (!items.contains(word)) {
            items.add(word);
            changed.run();
        }
    }

    public void remove(String word) {
        if (items.remove(word)) {
            changed.run();
        }
    }

    public boolean contains(String word) {
        return items.contains(word);
    }
}
