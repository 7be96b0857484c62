package app.endless;

import app.common.util.Counter;
import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;

/**
 * Stores the free-tip count, freeTips, under prefKey; every change of it is saved.
 */
public class ProgressSaver extends PrefScreen {

    static String prefKey = "wjtp";

    Counter freeTips = new Counter() {
        @Override
        public void onChanged() {
            ProgressSaver.this.persist();
        }
    };

    @Override
    protected void load(Prefs prefs) {
        freeTips.set(prefs.getInt(prefKey));
    }

    @Override
    protected void save(Prefs prefs) {
        prefs.putInt(prefKey, freeTips.get());
    }

    @Override
    protected void reset() {
    }

}
