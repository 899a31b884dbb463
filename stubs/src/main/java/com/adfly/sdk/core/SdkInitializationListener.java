// Stand-in for the AdFly SDK's initialization callback.
package com.adfly.sdk.core;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
