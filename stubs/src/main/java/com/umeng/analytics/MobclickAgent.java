// Stand-in for the Umeng analytics SDK (an analytics service, not rebuilt here): events are logged
// under the tag "Umeng".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    private static final String TAG = "Umeng";

    public static void onEvent(Context context, String eventID) {
        Log.i(TAG, "onEvent " + eventID);
    }

    public static void onEvent(Context context, String eventID, String label) {
        Log.i(TAG, "onEvent " + eventID + " " + label);
    }

    public static void onEvent(Context context, String eventID, Map<String, String> map) {
        Log.i(TAG, "onEvent " + eventID + " " + new TreeMap<>(map));
    }
}
