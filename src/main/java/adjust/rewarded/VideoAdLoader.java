/*
 * Loads an AppLovin MAX rewarded ad for the unit set by setUnitId. MaxAdLoader handles reporting,
 * the reload after a hide and the retry after a failed load. The reward callback is reported like
 * the others, as "reward_onUserRewarded".
 */
package adjust.rewarded;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * Singleton that loads the MAX rewarded ad of the unit set by setUnitId.
 */
public class VideoAdLoader extends MaxAdLoader implements MaxRewardedAdListener {
    private static VideoAdLoader instance = new VideoAdLoader();

    private MaxRewardedAd rewardedAd;

    private VideoAdLoader() {
        super("AdjustRewardedMax", "rewarded", "reward_");
    }

    public static VideoAdLoader getInstance() {
        return instance;
    }

    public VideoAdLoader setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public void loadAd(Activity activity) {
        if (isUnitEmpty()) return;
        // The ad object comes from MaxRewardedAd.getInstance rather than a constructor, and the
        // listener is set again on every loadAd.
        rewardedAd = MaxRewardedAd.getInstance(unitId, activity);
        rewardedAd.setListener(this);
        load();
    }

    @Override
    void requestAd() {
        rewardedAd.loadAd();
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        report("onUserRewarded", ad);
    }
}
