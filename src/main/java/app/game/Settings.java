/*
 * Persists the music and sound switches and the agree flag. load pushes stored values into
 * UiBuilder.audio, with sound and music on and agree off by default, and save writes the live
 * audio state back.
 */
package app.game;

import app.ui.prefs.PrefScreen;
import app.ui.prefs.Prefs;
import app.ui.UiBuilder;

public class Settings extends PrefScreen {

    public boolean agree;

    @Override
    protected void reset() {

    }

    @Override
    protected void load(Prefs pref) {
        boolean open = pref.getBool("music", true);
        UiBuilder.audio.setMusic(open);

        open = pref.getBool("sound", true);
        UiBuilder.audio.setSound(open);

        agree = pref.getBool("agree", false);
    }

    @Override
    protected void save(Prefs pref) {
        pref.putBool("music", UiBuilder.audio.isMusic());
        pref.putBool("sound", UiBuilder.audio.isSound());
        pref.putBool("agree", agree);
    }


}
