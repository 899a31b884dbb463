/*
 * Loads and shows one Adfly rewarded video, and reports each ad step to the game and to analytics.
 * loadAd2 creates the ad and its listener, starts the first load and starts a 60-second retry
 * poll. showAd shows the ad only when isReady confirms it. isReady also starts a new load whenever
 * the ad is not ready. Closing the ad pays the reward only if the completed flag was set, then
 * reloads. The shared placement string is forwarded with every game callback.
 */
package adjust.rewarded;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.adfly.sdk.core.AdError;
import com.adfly.sdk.core.AdflyAd;
import com.adfly.sdk.rewardedvideo.RewardedVideoAd;
import com.adfly.sdk.rewardedvideo.RewardedVideoListener;
import com.adjust.android.sdk.callback.AdjustCallbackManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.sdk.bridge.MainThreadHandler;
import adjust.event.AdEventTracker;

public class AdflyRewardedManager {
    private static final String TAG = "AdjustRewardedAdFly";
    /**
     * The single instance is built eagerly when the class loads.
     */
    private static AdflyRewardedManager instance = new AdflyRewardedManager();

    /**
     * showAd and isReady do nothing useful until loadAd2 has run with a non-empty unit id, because
     * rewardedVideoAd stays null until then.
     */
    private String unitId = "";
    private RewardedVideoAd rewardedVideoAd;
    /**
     * This holds the placement from the latest showAd or isReady call, and every game callback
     * reports it.
     */
    private String placement="";
    /**
     * This flag keeps repeated show callbacks from reporting the start twice. It is cleared when
     * the ad closes.
     */
    private boolean shown = false;
    /** Set when the video plays to its end and cleared on close; only then does closing reward. */
    private boolean completed = false;

    private AdflyRewardedManager() {
    }

    public AdflyRewardedManager setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public void showAd(String placement) {
        this.placement = placement;
        if(isReady(placement)) {
            rewardedVideoAd.show();
        }
    }

    public static AdflyRewardedManager getInstance() {
        return instance;
    }

    // keeps polling until an ad is ready
    private final Runnable retryRunnable = new Runnable() {
        // Each tick calls isReady, which itself starts a load when the ad is not ready. The poll
        // reschedules while no ad is ready and stops once one is.
        @Override
        public void run() {
            if(!isReady(placement)){
                scheduleRetry();
            }
        }
    };

    private void scheduleRetry() {
        // Any pending tick is removed first, so at most one retry is queued at a time.
        cancelRetry();
        MainThreadHandler.getHandler().postDelayed(retryRunnable, 60 * 1000);
    }

    private void cancelRetry() {
        MainThreadHandler.getHandler().removeCallbacks(retryRunnable);
    }

    public void loadAd2(Activity activity) {
        if(TextUtils.isEmpty(unitId)){
            Log.e(TAG,"unit is is empty" );
            return;
        }
        rewardedVideoAd =  RewardedVideoAd.getInstance(unitId);
        // The listener is set on the instance returned for this unit id, so calling loadAd2 again
        // replaces the earlier listener.
        rewardedVideoAd.setRewardedVideoListener(new RewardedVideoListener() {

            @Override
            public void onRewardedAdLoadSuccess(AdflyAd ad) {
                AdEventTracker.getInstance().trackAdflyAd("reward_onAdLoaded",ad);
                Log.e(TAG,"onRewardedAdLoadSuccess--"+ad.getUnitId() );
                // A successful load stops the poll.
                cancelRetry();
            }

            @Override
            public void onRewardedAdLoadFailure(AdflyAd ad, AdError error) {
                if(error!=null) {
                    AdEventTracker.getInstance().trackAdflyError("reward_onAdLoadFailed",error);
                    Log.e(TAG,"onRewardedAdLoadFailure--"+ad.getUnitId()+"::"+error.getErrorCode()+"::"+error.getErrorMessage());
                }
                // The retry is scheduled even when the error is null.
                scheduleRetry();
            }

            @Override
            public void onRewardedAdCompleted(AdflyAd ad) {
                AdEventTracker.getInstance().trackAdflyAd("reward_onRewardedVideoCompleted",ad);
                Log.e(TAG,"onRewardedAdCompleted--"+ad.getUnitId() );
                completed = true;

            }

            @Override
            public void onRewardedAdClosed(AdflyAd ad) {
                // The reward is sent before the close callback, so the game sees onReward first.
                if(completed) {
                    AdjustCallbackManager.getInstance().callbackToGame("onReward",placement);
                    AdEventTracker.getInstance().trackAdflyAd("reward_onUserRewarded",ad);
                    AdEventTracker.getInstance().trackOnce("PayPal_reward_success");
                    Log.e(TAG,"onUserRewarded--"+ad.getUnitId() );
                }
                // The flag is cleared on every close, so a skipped next video does not pay out.
                completed = false;

                AdjustCallbackManager.getInstance().callbackToGame("onRewardedVideoAdClosed",placement);
                AdEventTracker.getInstance().trackAdflyAd("reward_onAdHidden",ad);
                Log.e(TAG,"onRewardedAdClosed--"+ad.getUnitId() );
                if(rewardedVideoAd!=null) {
                    // The next ad starts loading right away, and the poll is restarted as a
                    // fallback.
                    rewardedVideoAd.loadAd();
                    scheduleRetry();
                }
                // This ends the VideoPlay timer that was started in onRewardedAdShowed.
                SensorsDataAPI.sharedInstance().trackTimerEnd("VideoPlay");
                shown = false;
            }

            @Override
            public void onRewardedAdClick(AdflyAd ad) {
                AdjustCallbackManager.getInstance().callbackToGame("onRewardedVideoAdPlayClicked",placement);
                AdEventTracker.getInstance().trackAdflyAd("reward_onAdClicked",ad);
                Log.e(TAG,"onRewardedAdClick--"+ad.getUnitId() );

            }

            @Override
            public void onRewardedAdShowError(AdflyAd ad, AdError error) {
                if(error!=null) {
                    AdEventTracker.getInstance().trackAdflyError("reward_onAdDisplayFailed",error);
                    Log.e(TAG,"onRewardedAdShowError--"+ad.getUnitId()+":::"+error.getErrorCode()+":::"+error.getErrorMessage());
                }
            }

            @Override
            public void onRewardedAdShowed(AdflyAd ad) {
                if(!shown){
                    AdEventTracker.getInstance().trackAdflyAd("reward_onAdDisplayed",ad);
                    AdjustCallbackManager.getInstance().callbackToGame("onRewardedVideoAdPlayStart",placement);
                    AdEventTracker.getInstance().trackAdflyAd("reward_onRewardedVideoStarted",ad);
                    SensorsDataAPI.sharedInstance().trackTimerStart("VideoPlay");
                    Log.e(TAG,"onRewardedAdShowed--"+ad.getUnitId() );
                }
                shown = true;
            }

        });
        rewardedVideoAd.loadAd();
        scheduleRetry();
    }

    public boolean isReady(String placement){
        // Even this readiness check overwrites the stored placement.
        this.placement = placement;
        if(rewardedVideoAd==null) {
            return false;
        }
        if(rewardedVideoAd.isReady()){
            return true;
        }else {
            // A load is started when the ad is not ready, so each false result also begins a new
            // attempt.
            rewardedVideoAd.loadAd();
        }
        return false;
    }
}
