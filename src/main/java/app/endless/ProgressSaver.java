package app.endless;

import app.common.util.AdCallback;
import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;

/**
 * Stores ticker's value under prefKey. Loading sets the value, and onChanged then refreshes the
 * view.
 */
public class ProgressSaver extends PrefScreen {

    static String prefKey = "wjtp";

    AdCallback ticker = new AdCallback() {
        @Override
        public void onChanged() {
            ProgressSaver.this.refreshView();
        }
    };

    @Override
    protected void loadState(Prefs prefs) {
        int x = prefs.getInt(prefKey);
        ticker.setValue(x);
    }

    @Override
    protected void saveState(Prefs prefs) {
        prefs.putInt(prefKey, ticker.getValue());
    }

    @Override
    protected void reset() {
    }

}
