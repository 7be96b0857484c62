/*
 * Holds the registered modules in order. register restores each one at once, and save and clear
 * walk the list calling writeNow or clearStored on each. Registering the same module twice keeps
 * both entries, so that module is written twice.
 */
package app.ui.sdk;

import app.ui.prefs.PrefScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

/**
 * The registry of stored modules: register loads one, onPause writes them all, clear wipes them.
 */
public class Umeng {

    /**
     * Used only as the log tag.
     */
    private final String appKey;
    private final Array<PrefScreen> modules = new Array<>();

    public Umeng(String appKey) {
        this.appKey = appKey;
    }

    /** Loads the module (load hook, then after-load hook) and keeps it for onPause/save/clear. */
    public void register(PrefScreen module) {
        modules.add(module);
        module.restore();
    }

    public void onPause() {
        Gdx.app.log(appKey, "pause: writing " + modules.size + " modules");
        save();
    }

    /** Writes every module now. */
    public void save() {
        for (PrefScreen module : modules) {
            module.writeNow();
        }
    }

    /** Drops all stored data and loads every module's empty state. */
    public void clear() {
        for (PrefScreen module : modules) {
            module.clearStored();
        }
    }
}
