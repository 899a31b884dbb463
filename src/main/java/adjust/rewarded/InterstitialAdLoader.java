/*
 * Loads an AppLovin MAX interstitial for the unit set by setUnitId. MaxAdLoader reports every
 * callback and loads again after a hide or a failed load. loadAd must run before requestAd,
 * because loadAd creates the ad object.
 */
package adjust.rewarded;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * Singleton that loads the MAX interstitial ad of the unit set by setUnitId.
 */
public class InterstitialAdLoader extends MaxAdLoader {
    private static InterstitialAdLoader instance = new InterstitialAdLoader();

    private MaxInterstitialAd interstitialAd;

    private InterstitialAdLoader() {
        super("AdjustInterMax", "interstitial", "inter_");
    }

    public static InterstitialAdLoader getInstance() {
        return instance;
    }

    public InterstitialAdLoader setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public void loadAd(Activity activity) {
        if (isUnitEmpty()) return;
        // Each loadAd makes a new ad object bound to the given activity and replaces the one held
        // before.
        interstitialAd = new MaxInterstitialAd(unitId, activity);
        interstitialAd.setListener(this);
        load();
    }

    @Override
    void requestAd() {
        interstitialAd.loadAd();
    }
}
