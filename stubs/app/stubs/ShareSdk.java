// Stand-in for the phone's share sheet / social SDK: logs what would be shared.
package app.stubs;

import com.badlogic.gdx.Gdx;

public final class ShareSdk {

    private ShareSdk() {
    }

    public static void share(String text) {
        Gdx.app.log("ShareSdk", "share \"" + text + "\"");
    }
}
