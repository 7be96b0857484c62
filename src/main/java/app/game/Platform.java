/*
 * Forwards the scenes' ad, analytics, share and rate calls to the app.stubs SDK classes. The
 * milestone and bonus calls become this session's level rewards. Session makes each Platform with
 * itself, so those calls reach that session's LevelReward.
 */
package app.game;

import app.stubs.AdSdk;
import app.stubs.AnalyticsSdk;
import app.stubs.RateSdk;
import app.stubs.ShareSdk;

import com.badlogic.gdx.C;

/**
 * The platform services (ads, analytics, share, rate) under the names the scenes use; the work is
 * done by AdSdk, AnalyticsSdk, ShareSdk and RateSdk of app.stubs.
 */
public class Platform {

    public final Ads ads = new Ads();
    public final Analytics analytics = new Analytics();
    private final Session session;

    Platform(Session session) {
        this.session = session;
    }

    public void share(String text) {
        ShareSdk.share(text);
    }

    public void rate() {
        // C.store_url is passed to RateSdk unchanged.
        RateSdk.rate(C.store_url);
    }

    public void showBanner() {
        AdSdk.showBanner();
    }

    public void showInterstitial() {
        AdSdk.showInterstitial();
    }

    /** A new best on a multiple of five levels: the every-5-levels coin reward. */
    public void onMilestone() {
        session.levelReward.grant();
    }

    /** The crossword's one-time level-5 bonus. */
    public void showBonus() {
        session.levelReward.bonus();
    }

    public static class Ads {

        /** Runs onReward once the rewarded ad has been watched. */
        public void showRewarded(Runnable onReward) {
            AdSdk.showRewarded(onReward);
        }

        public void showInterstitial() {
            AdSdk.showInterstitial();
        }

        /** Closes the banner. */
        public void close() {
            // Hides the banner that showBanner shows; both go through AdSdk.
            AdSdk.hideBanner();
        }
    }

    public static class Analytics {

        public void event(String name) {
            AnalyticsSdk.event(name);
        }
    }
}
