/*
 * Thin pass-through to one libGDX Preferences store. Puts change the in-memory map and only flush
 * writes them out, and clear also needs a flush to last.
 */
package app.ui.prefs;

import com.badlogic.gdx.Preferences;

/**
 * The stored values of one PrefScreen (its own libGDX Preferences). Missing ints read as 0.
 */
public class Prefs {

    private final Preferences store;

    public Prefs(Preferences store) {
        this.store = store;
    }

    public int getInt(String key) {
        // A key never put, or removed by clear, reads as 0 here and as def in the two-argument
        // form.
        return store.getInteger(key, 0);
    }

    public int getInt(String key, int def) {
        return store.getInteger(key, def);
    }

    public void putInt(String key, int value) {
        store.putInteger(key, value);
    }

    public boolean getBool(String key, boolean def) {
        return store.getBoolean(key, def);
    }

    public void putBool(String key, boolean value) {
        store.putBoolean(key, value);
    }

    public String getString(String key, String def) {
        return store.getString(key, def);
    }

    public void putString(String key, String value) {
        store.putString(key, value);
    }

    public void clear() {
        store.clear();
    }

    public void flush() {
        store.flush();
    }
}
