/*
 * Subclasses override the four hooks, and restore runs them in a fixed order. persist batches
 * writes through a pending flag, and writeNow and clearStored cancel any write still queued.
 */
package app.ui.prefs;

import com.badlogic.gdx.Gdx;

/**
 * A module whose state is stored in its own libGDX Preferences, named after the class, so equal
 * keys in different games don't collide. Umeng.register loads it: reset, load, then onLoaded.
 * persist() writes on the next frame, since callers change fields after calling it; Umeng.onPause
 * writes at once.
 */
public class PrefScreen {

    private Prefs prefs;
    private boolean pending;

    /** Sets the fields to their values before anything is loaded. */
    protected void reset() {
    }

    protected void load(Prefs prefs) {
    }

    protected void save(Prefs prefs) {
    }

    /** Runs after load, to put the loaded state into effect. */
    protected void onLoaded() {
    }

    protected Prefs prefs() {
        if (prefs == null) {
            // Named after the runtime class, so each subclass gets its own store; it is created
            // once, on first use.
            prefs = new Prefs(Gdx.app.getPreferences(getClass().getName()));
        }
        return prefs;
    }

    /** Loads the stored state and puts it into effect. */
    public void restore() {
        reset();
        load(prefs());
        onLoaded();
    }

    /** Puts the loaded state into effect again (e.g. the resume level when a game starts). */
    public void apply() {
        onLoaded();
    }

    /** Writes the state on the next frame; several calls in one frame write once. */
    public void persist() {
        if (pending) {
            return;
        }
        pending = true;
        Gdx.app.postRunnable(() -> {
            // writeNow or clearStored may have run since this was posted and cleared the flag, and
            // then this queued write is skipped; e.g. persist(), persist(), writeNow() writes
            // once.
            if (pending) {
                writeNow();
            }
        });
    }

    public void writeNow() {
        pending = false;
        save(prefs());
        prefs().flush();
    }

    /** Drops everything stored and loads the empty state. */
    public void clearStored() {
        pending = false;
        prefs().clear();
        prefs().flush();
        // Restoring after the clear puts the fields back to their reset() values, since load then
        // finds nothing stored.
        restore();
    }
}
