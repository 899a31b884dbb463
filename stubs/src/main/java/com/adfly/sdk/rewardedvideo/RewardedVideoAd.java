// Stand-in for the AdFly SDK's rewarded video ad (an ad service, not rebuilt here). It serves no
// video: a load succeeds once the SDK is initialized and fails before; a show of a loaded ad reports
// showed, completed and closed, in that order. Callbacks arrive on the main looper.
package com.adfly.sdk.rewardedvideo;

import android.os.Handler;
import android.os.Looper;

import com.adfly.sdk.core.AdError;
import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.AdflyAd;

public class RewardedVideoAd implements AdflyAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private RewardedVideoListener listener;
    private boolean loaded;

    private RewardedVideoAd(String unitId) {
        this.unitId = unitId;
    }

    /** Each call gives a new ad object for the unit. */
    public static RewardedVideoAd getInstance(String unitId) {
        return new RewardedVideoAd(unitId);
    }

    @Override
    public String getUnitId() {
        return unitId;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (AdFlySdk.isInitialized()) {
                loaded = true;
                listener.onRewardedAdLoadSuccess(this);
            } else {
                listener.onRewardedAdLoadFailure(this, new AdError(1001, "SDK is not initialized"));
            }
        });
    }

    public boolean isReady() {
        return loaded;
    }

    public void show() {
        handler.post(() -> {
            if (!loaded) {
                listener.onRewardedAdShowError(this, new AdError(2001, "Ad is not loaded"));
                return;
            }
            loaded = false;
            listener.onRewardedAdShowed(this);
            listener.onRewardedAdCompleted(this);
            listener.onRewardedAdClosed(this);
        });
    }
}
