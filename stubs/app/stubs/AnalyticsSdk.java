// Stand-in for the analytics SDK: logs each event instead of sending it.
package app.stubs;

import com.badlogic.gdx.Gdx;

public final class AnalyticsSdk {

    private AnalyticsSdk() {
    }

    public static void event(String name) {
        Gdx.app.log("AnalyticsSdk", "event " + name);
    }
}
