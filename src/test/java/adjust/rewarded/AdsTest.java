/*
 * Drives the AdFly and MAX ad loaders under Robolectric and checks the game messages, tracked
 * events and logs that GameTestBase records. Timing is tested by advancing the paused main looper
 * with idleFor, so the 60-second retries run without real waiting. Some tests read private fields
 * by reflection so they can fire ad callbacks directly.
 */
package adjust.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.SdkConfiguration;
import com.adfly.sdk.rewardedvideo.RewardedVideoAd;
import com.adfly.sdk.rewardedvideo.RewardedVideoListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.sdk.bridge.GameTestBase;
import app.sdk.bridge.SdkBridge;

public class AdsTest extends GameTestBase {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh activity; setup()
     * takes it through create, start and resume.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static List<String> matching(List<String> list, String prefix) {
        // The filter keeps the original order, so assertions on the filtered list also check the
        // sequence.
        return list.stream().filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock forward and runs every task that falls due in that span,
        // such as a delayed retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void adflyRewardedAdShowsRewardsAndLoadsTheNext() {
        // After initSdk and one idle the first show succeeds, so an ad is loaded by then.
        SdkBridge.getInstance().initSdk(activity);
        idle();
        AdflyRewardedManager.getInstance().showAd("p1");
        idle();
        // The placement id given to showAd comes back in brackets in each callback, in the order
        // start, reward, close.
        assertEquals(List.of("onRewardedVideoAdPlayStart(p1)", "onReward(p1)", "onRewardedVideoAdClosed(p1)"),
                matching(messages(), "onReward"));
        AdflyRewardedManager.getInstance().showAd("p2");
        idle();
        assertTrue(messages().contains("onRewardedVideoAdClosed(p2)"));
        // Two plays give one success event but two timer starts: the success is tracked once,
        // while the timer starts on every play.
        assertEquals(1, matching(tracked(), "PayPal_reward_success").size());
        assertEquals(2, matching(logs("SensorsData", ""), "trackTimerStart VideoPlay").size());
    }

    /** The user closes the ad before the video ends: the SDK reports showed, then closed. */
    @Test
    public void adflyAdClosedBeforeItsEndGivesNoReward() throws Exception {
        SdkBridge.getInstance().initSdk(activity);
        idle();
        // Reads the private ad and its listener so the test can fire showed and then closed
        // itself, with no reward in between.
        RewardedVideoAd ad = (RewardedVideoAd) field(AdflyRewardedManager.class, AdflyRewardedManager.getInstance(), "rewardedVideoAd");
        RewardedVideoListener listener = (RewardedVideoListener) field(RewardedVideoAd.class, ad, "listener");
        listener.onRewardedAdShowed(ad);
        listener.onRewardedAdClosed(ad);
        // No placement was given, so the brackets are empty.
        assertEquals(List.of("onRewardedVideoAdPlayStart()", "onRewardedVideoAdClosed()"), matching(messages(), "onReward"));
        assertTrue(matching(tracked(), "PayPal_reward_success").isEmpty());
    }

    @Test
    public void adflyAdNotReadyShowsNothingAndRetriesEveryMinuteUntilLoaded() {
        AdflyRewardedManager ads = AdflyRewardedManager.getInstance();
        // An empty unit loads nothing and tracks nothing.
        ads.setUnitId("").loadAd2(activity);
        idle();
        assertFalse(ads.isReady("p1"));
        assertTrue(tracked().isEmpty());

        // Loading before the AdFly SDK is initialized fails. Two load failures are tracked, and
        // showAd sends no reward callback to the game.
        ads.setUnitId("adfly-late").loadAd2(activity);
        ads.showAd("p1");
        idle();
        assertTrue(matching(messages(), "onReward").isEmpty());
        assertEquals(2, matching(tracked(), "reward_onAdLoadFailed").size());

        // Once the SDK is initialized, the next retry succeeds.
        AdFlySdk.initialize(RuntimeEnvironment.getApplication(),
                new SdkConfiguration.Builder().appKey("k").appSecret("s").build(), () -> { });
        // 61 seconds passes the 60-second retry delay by one second.
        idleFor(61);
        assertEquals(1, matching(tracked(), "reward_onAdLoaded").size());
        // Another minute brings no second load, so a success stops the retries.
        idleFor(61);
        assertEquals(1, matching(tracked(), "reward_onAdLoaded").size());
        assertTrue(ads.isReady("p1"));
    }

    @Test
    public void maxLoadersReportRequestThenLoad() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The expected events run: requests for rewarded, interstitial and banner at indexes 0 to
        // 2, then their loads, with the banner's load at index 5.
        VideoAdLoader.getInstance().setUnitId("v1").loadAd(activity);
        InterstitialAdLoader.getInstance().setUnitId("i1").loadAd(activity);
        BannerAdLoader.getInstance().setUnitId("b1").show(activity, root);
        idle();
        List<String> events = matching(messages(), "eventCallback");
        assertEquals("eventCallback({\"ad_event\":\"request\",\"ad_type\":\"rewarded\",\"media\":\"max\","
                + "\"media_unit_id\":\"v1\"})", events.get(0));
        assertEquals("eventCallback({\"ad_event\":\"onAdLoaded\",\"ad_type\":\"banner\",\"media\":\"max\","
                + "\"media_unit_id\":\"b1\",\"ad_platform\":\"StandIn\",\"ad_unit_id\":\"b1-BANNER\",\"ad_revenue\":0})",
                events.get(5));
        for (String loaded : List.of("reward_onAdLoaded", "inter_onAdLoaded", "banner_onAdLoaded")) {
            assertTrue(matching(tracked(), loaded).get(0).contains("\"networkName\":\"StandIn\""));
        }
        // The banner is the root's last child, because show adds it after the views already there.
        MaxAdView banner = (MaxAdView) root.getChildAt(root.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // Bottom gravity and full width are the LayoutParams that show sets.
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
    }

    @Test
    public void maxLoaderRetriesAMinuteAfterAFailureAndReloadsAfterAHide() {
        // An empty unit is rejected first and must not count as a request.
        InterstitialAdLoader.getInstance().setUnitId("").loadAd(activity);
        InterstitialAdLoader loader = InterstitialAdLoader.getInstance().setUnitId("i1");
        loader.loadAd(activity);
        idle();
        // Calls the failure callback directly with a 204 error; that code must appear in the
        // tracked event.
        loader.onAdLoadFailed("i1", new MaxError() {
            public int getCode() {
                return 204;
            }

            public String getMessage() {
                return "No fill";
            }

            public String getAdLoadFailureInfo() {
                return "no ads";
            }
        });
        assertTrue(matching(tracked(), "inter_onAdLoadFailed").get(0).contains("\"errorCode\":204"));
        // At 59 seconds the retry is still pending, so only the first request exists.
        idleFor(59);
        assertEquals(1, matching(messages(), "eventCallback({\"ad_event\":\"request\"").size());
        // Two more seconds pass the 60-second mark, and the retry's request appears.
        idleFor(2);
        assertEquals(2, matching(messages(), "eventCallback({\"ad_event\":\"request\"").size());
        // A hide with a null ad still reports and reloads at once, so three loads follow: the
        // first, the retry and this one.
        loader.onAdHidden(null);
        idle();
        assertEquals(3, matching(messages(), "eventCallback({\"ad_event\":\"onAdLoaded\"").size());
    }
}
