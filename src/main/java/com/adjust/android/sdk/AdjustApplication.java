/*
 * Runs at process start, before any activity. It stores itself in a static field and reads
 * config.json through ConfigBean.load, so later code can call ConfigBean.getConfig. It then gives
 * Umeng the application and registers callbacks that pass each activity's lifecycle events to
 * SdkBridge. Every activity of the app is forwarded, not only the game's.
 */
package com.adjust.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.android.sdk.model.ConfigBean;

import adjust.event.UmengEventReporter;
import app.sdk.bridge.SdkBridge;

/**
 * The game's Application, named in the manifest: loads config.json before the game's activity
 * calls initSdk, hands itself to Umeng and forwards the activity lifecycle to SdkBridge.
 */
public class AdjustApplication extends Application {
    /**
     * Set in onCreate; it is null until that runs.
     */
    public static AdjustApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Loading here makes the config ready before any activity is created. A missing or
        // unreadable file leaves getConfig returning null.
        ConfigBean.load(this);
        UmengEventReporter.getInstance().setApplication(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                SdkBridge.getInstance().onActivityCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                SdkBridge.getInstance().onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume is the one forward whose SdkBridge method name differs from the
                // callback's.
                SdkBridge.getInstance().resumeActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                SdkBridge.getInstance().onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                SdkBridge.getInstance().onActivityStopped(activity);
            }

            // Saving instance state is the only callback that is not passed on.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                SdkBridge.getInstance().onActivityDestroyed(activity);
            }
        });
    }
}
