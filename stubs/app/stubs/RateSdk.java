// Stand-in for the app store's rating prompt: logs the request.
package app.stubs;

import com.badlogic.gdx.Gdx;

public final class RateSdk {

    private RateSdk() {
    }

    public static void rate(String storeUrl) {
        Gdx.app.log("RateSdk", "rate the game at " + storeUrl);
    }
}
