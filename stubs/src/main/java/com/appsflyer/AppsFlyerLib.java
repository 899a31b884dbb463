// Stand-in for the AppsFlyer attribution SDK (an attribution service, not rebuilt here). No
// attribution server is reached: start delivers, on the main looper, an organic install, with
// is_first_launch true on the first start of the install (kept in the app's preferences) and false
// later, unless setNextConversionData (a test's own call) gave the data of the next start.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener listener;
    private Map<String, Object> nextConversionData;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d("AppsFlyerLib", "init " + devKey);
        this.listener = listener;
        return this;
    }

    public void setNextConversionData(Map<String, Object> data) {
        nextConversionData = data;
    }

    public void start(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        Map<String, Object> data = nextConversionData;
        nextConversionData = null;
        if (data == null) {
            data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", !prefs.getBoolean("launched", false));
        }
        prefs.edit().putBoolean("launched", true).apply();
        Map<String, Object> conversionData = data;
        AppsFlyerConversionListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onConversionDataSuccess(conversionData));
    }
}
