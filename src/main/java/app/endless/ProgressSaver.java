package app.endless;

import app.common.util.AdCallback;
import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;

/**
 * Stores ticker's value (the free-tip count) under prefKey; every change of it is saved.
 */
public class ProgressSaver extends PrefScreen {

    static String prefKey = "wjtp";

    AdCallback ticker = new AdCallback() {
        @Override
        public void onChanged() {
            ProgressSaver.this.persist();
        }
    };

    @Override
    protected void load(Prefs prefs) {
        int x = prefs.getInt(prefKey);
        ticker.setValue(x);
    }

    @Override
    protected void save(Prefs prefs) {
        prefs.putInt(prefKey, ticker.getValue());
    }

    @Override
    protected void reset() {
    }

}
