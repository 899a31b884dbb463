// Stand-in for the AdFly ad SDK (an ad service, not rebuilt here): initialization only. It keeps the
// configuration and calls the listener on the main looper; ads load only after it ran.
package com.adfly.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdFlySdk {
    private static SdkConfiguration configuration;

    public static void initialize(Context context, SdkConfiguration config, SdkInitializationListener listener) {
        Log.d("AdFlySdk", "initialize " + config.appKey);
        new Handler(Looper.getMainLooper()).post(() -> {
            configuration = config;
            listener.onInitializationFinished();
        });
    }

    public static boolean isInitialized() {
        return configuration != null;
    }
}
