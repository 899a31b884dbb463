// Stand-in for the Sensors Analytics SDK (an analytics service, not rebuilt here): what it is given
// is logged under the tag "SensorsData"; the distinct id is made once.
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

public class SensorsDataAPI {
    private static final String TAG = "SensorsData";
    private static final SensorsDataAPI instance = new SensorsDataAPI();
    private final String distinctId = UUID.randomUUID().toString();

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    public void track(String eventName) {
        Log.i(TAG, "track " + eventName);
    }

    public void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties);
    }

    public void trackTimerStart(String eventName) {
        Log.i(TAG, "trackTimerStart " + eventName);
    }

    public void trackTimerEnd(String eventName) {
        Log.i(TAG, "trackTimerEnd " + eventName);
    }

    public void registerSuperProperties(JSONObject superProperties) {
        Log.i(TAG, "registerSuperProperties " + superProperties);
    }

    public String getDistinctId() {
        return distinctId;
    }
}
