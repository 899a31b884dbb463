/*
 * Shared base for the MAX banner, interstitial and rewarded loaders. A subclass sets unitId,
 * creates its ad object and calls load, which reports a "request" event and then calls the
 * subclass's requestAd. Listener callbacks come back here and are tracked under the subclass
 * prefix plus the callback name, then reported with the ad type and unit. A hidden ad triggers a
 * new load at once. A failed load schedules one retry after 60 seconds on the main-thread handler,
 * and a later successful load cancels any retry still pending.
 */
package adjust.rewarded;

import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import app.sdk.bridge.MainThreadHandler;
import adjust.event.AdEventTracker;

/**
 * What the MAX loaders share: every listener callback is tracked as prefix + callback name and sent
 * to the game as an eventCallback; after a hide the ad loads again, and after a failed load it
 * retries in 60 seconds.
 */
abstract class MaxAdLoader implements MaxAdListener {
    private final String tag;
    private final String adType;
    private final String prefix;
    String unitId = "";

    /**
     * A single Runnable per loader lets removeCallbacks find and cancel the retry posted earlier;
     * a new lambda on each post would not match it.
     */
    private final Runnable retryRunnable = this::load;

    MaxAdLoader(String tag, String adType, String prefix) {
        this.tag = tag;
        this.adType = adType;
        this.prefix = prefix;
    }

    /** Asks the MAX ad object for an ad. */
    abstract void requestAd();

    /**
     * A null unit also counts as empty, since TextUtils.isEmpty checks for both.
     */
    boolean isUnitEmpty() {
        if (TextUtils.isEmpty(unitId)) {
            Log.e(tag, "unit id is empty");
            return true;
        }
        return false;
    }

    void load() {
        AdEventTracker.getInstance().reportMaxEvent("request", adType, unitId, null);
        requestAd();
    }

    void report(String callback, MaxAd ad) {
        Log.d(tag, callback + "--" + unitId);
        // For example, the interstitial loader's onAdLoaded is tracked as "inter_onAdLoaded".
        AdEventTracker.getInstance().trackMaxAd(prefix + callback, ad);
        AdEventTracker.getInstance().reportMaxEvent(callback, adType, unitId, ad);
    }

    private void reportError(String callback, MaxAd ad, MaxError error) {
        Log.e(tag, callback + "--" + unitId + "::" + error.getCode() + "::" + error.getMessage());
        AdEventTracker.getInstance().trackMaxError(prefix + callback, error);
        // For onAdLoadFailed the ad passed here is null.
        AdEventTracker.getInstance().reportMaxEvent(callback, adType, unitId, ad);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // A successful load ends the retry cycle by removing any retry still waiting.
        MainThreadHandler.getHandler().removeCallbacks(retryRunnable);
        report("onAdLoaded", ad);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        report("onAdDisplayed", ad);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        report("onAdHidden", ad);
        // Loads again at once so the next show has an ad ready.
        load();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        report("onAdClicked", ad);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        reportError("onAdLoadFailed", null, error);
        // Removing first keeps at most one retry pending when failures repeat, so the wait
        // restarts at 60 seconds from the latest failure.
        MainThreadHandler.getHandler().removeCallbacks(retryRunnable);
        // 60 * 1000 ms is 60 seconds. The retry runs load(), which reports a new request.
        MainThreadHandler.getHandler().postDelayed(retryRunnable, 60 * 1000);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Nothing is reloaded here; in this class only a hide or a failed load starts a new load.
        reportError("onAdDisplayFailed", ad, error);
    }
}
