// Stand-in for the mobile ad SDK (rewarded videos, interstitials, banners), which a desktop build
// cannot have: a rewarded ad calls its reward back at once, as if watched; the others only log.
package app.stubs;

import com.badlogic.gdx.Gdx;

public final class AdSdk {

    private AdSdk() {
    }

    public static void showRewarded(Runnable onReward) {
        Gdx.app.log("AdSdk", "rewarded ad: watched, reward given");
        onReward.run();
    }

    public static void showInterstitial() {
        Gdx.app.log("AdSdk", "interstitial ad");
    }

    public static void showBanner() {
        Gdx.app.log("AdSdk", "banner shown");
    }

    public static void hideBanner() {
        Gdx.app.log("AdSdk", "banner hidden");
    }
}
