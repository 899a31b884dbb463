/*
 * Reports named events to Umeng through MobclickAgent. All three reporting methods do nothing
 * until setApplication has supplied an Application. The reporter is a lazily created singleton.
 */
package adjust.event;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengEventReporter {
    private static UmengEventReporter instance;
    private final String clientOpenEvent = "Paypal_client_open";
    private final String homepageEvent = "Paypal_homepage";
    private final String impressionEvent = "PayPal_impression";
    /**
     * The Application is required by every MobclickAgent call, and it stays null until
     * setApplication runs.
     */
    private Application application;

    private static final String TAG = "AdjustUMEvent";

    private UmengEventReporter() {
    }

    public static UmengEventReporter getInstance() {
        if (instance == null) {
            synchronized (UmengEventReporter.class) {
                if (instance == null) instance = new UmengEventReporter();
            }
        }
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void reportEvent(String eventID) {
        if (application == null) {
            return;
        }
        // The eventID must not be null, because switching on a null String throws
        // NullPointerException.
        switch (eventID) {
            // These three events are sent through other channels and are dropped here.
            case impressionEvent:
            case clientOpenEvent:
            case homepageEvent:
                // these events are not reported here
                break;
            default:
                MobclickAgent.onEvent(application, eventID);
                Log.d(TAG, eventID);
        }
    }

    public void reportEventWithValue(String eventID, String params) {
        if (application == null) {
            return;
        }
        if (TextUtils.isEmpty(eventID)) {
            return;
        }
        // A missing value drops the event, rather than reporting it without one.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        MobclickAgent.onEvent(application, eventID, params);
        Log.d(TAG, eventID + "::" + params);
    }

    public void reportEventWithParams(String eventID, Map<String, Object> params) {
        if (application == null) {
            return;
        }
        if (TextUtils.isEmpty(eventID)) {
            return;
        }

        if (params != null && !params.isEmpty()) {
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are turned into strings by concatenation, so a null value becomes "null"
                // and a revenue of 0.5 becomes "0.5".
                map.put(entry.getKey(), ""+entry.getValue());
            }
            MobclickAgent.onEvent(application, eventID, map);
        } else {
            MobclickAgent.onEvent(application, eventID);
        }
    }
}
