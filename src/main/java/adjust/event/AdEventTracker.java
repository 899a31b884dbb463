/*
 * Sends analytics events to the Sensors Data tracker and forwards ad events to the game layer as
 * JSON. Every tracking path ends in track2, which drops events with an empty name. The ad-specific
 * methods turn a Max or Adfly ad or error into a parameter map before calling it. trackOnce uses a
 * boolean stored in AppPrefs under the event name to send six named events at most once.
 * reportMaxEvent does not go to Sensors Data; it passes a JSON string to the game through
 * AdjustCallbackManager.
 */
package adjust.event;

import android.text.TextUtils;
import android.util.Log;

import com.adfly.sdk.core.AdError;
import com.adfly.sdk.core.AdflyAd;
import com.adjust.android.sdk.AdjustApplication;
import com.adjust.android.sdk.callback.AdjustCallbackManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import adjust.prefs.AppPrefs;

public class AdEventTracker {
    private static AdEventTracker instance;

    /**
     * These six names are compile-time constants, which is what lets trackOnce use them as switch
     * case labels.
     */
    private final String clientOpenEvent = "Paypal_client_open";
    private final String homepageEvent = "Paypal_homepage";
    private final String impressionEvent = "PayPal_impression";
    private final String clickEvent = "PayPal_click";
    private final String rewardShowEvent = "PayPal_reward_show";
    private final String rewardSuccessEvent = "PayPal_reward_success";

    private AdEventTracker() {
    }

    public static AdEventTracker getInstance() {
        if (instance == null) {
            synchronized (AdEventTracker.class) {
                if (instance == null) instance = new AdEventTracker();
            }
        }
        return instance;
    }

    /**
     * The event must not be null, because a switch on a null String throws NullPointerException.
     */
    public void trackOnce(String event) {
        switch (event) {
            case clientOpenEvent:
            case homepageEvent:
            case impressionEvent:
            case clickEvent:
            case rewardShowEvent:
            case rewardSuccessEvent:
                // these events are only tracked the first time
                if (AppPrefs.getBoolean(AdjustApplication.instance, event)) {
                    return;
                } else {
                    // The event is sent before the flag is written, so if track2 throws, the flag
                    // stays unset and the event is tried again on the next call.
                    track2(event, null);
                    AppPrefs.putBoolean(AdjustApplication.instance, event, true);
                }
                break;
            // Any other event name is sent on every call.
            default:
                track2(event, null);
        }
    }

    public void reportMaxEvent(String eventName, String adType, String unitId, MaxAd ad) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_event", eventName);
            jsonObject.put("ad_type", adType);
            jsonObject.put("media", "max");
            jsonObject.put("media_unit_id", unitId);

            // A "request" event has no filled ad yet, so only the unit and type fields are
            // reported for it.
            if (!"request".equals(eventName) && ad != null) {
                jsonObject.put("ad_platform", ad.getNetworkName());
                jsonObject.put("ad_unit_id", ad.getNetworkPlacement());
                jsonObject.put("ad_revenue", ad.getRevenue());
            }

            String json = jsonObject.toString();
            Log.d("AdjustEventManager", "report::" + json);
            // The JSON goes to the game as an "eventCallback" message and is never sent to Sensors
            // Data.
            AdjustCallbackManager.getInstance().callbackToGame("eventCallback", json);
        } catch (Exception e) {
            Log.d("AdjustEventManager", e.getMessage());
        }
    }

    public void trackMaxAd(String event, MaxAd ad) {
        if (ad == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("label", ad.getFormat().getLabel());
        params.put("displayName", ad.getFormat().getDisplayName());
        params.put("adUnitId", ad.getAdUnitId());
        params.put("networkName", ad.getNetworkName());
        params.put("networkPlacement", ad.getNetworkPlacement());
        params.put("placement", ad.getPlacement());
        params.put("creativeId", ad.getCreativeId());
        params.put("revenue", ad.getRevenue());
        track2(event, params);
    }

    public void trackAdflyAd(String event, AdflyAd ad) {
        if (ad == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // The display name and network are fixed, because this path is only fed by the Adfly
        // rewarded manager.
        params.put("displayName", "Rewarded");
        params.put("adUnitId", ad.getUnitId());
        params.put("networkName", "Adfly");
        track2(event, params);
    }

    public void trackMaxError(String event, MaxError error) {
        if (error == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", error.getCode());
        params.put("message", error.getMessage());
        params.put("failureInfo", error.getAdLoadFailureInfo());
        track2(event, params);
    }

    public void trackAdflyError(String event, AdError error) {
        if (error == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", error.getErrorCode());
        params.put("message", error.getErrorMessage());
        params.put("networkName", "Adfly");
        track2(event, params);
    }

    public void track2(String event, Map<String, Object> params) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        // A null or empty map sends the bare event. Otherwise the map is wrapped in a JSONObject
        // as event properties.
        if (params != null && !params.isEmpty()) {
            JSONObject properties = new JSONObject(params);
            SensorsDataAPI.sharedInstance().track(event, properties);
        } else {
            SensorsDataAPI.sharedInstance().track(event);
        }
    }
}
