// Stand-in for the AdFly SDK's ad type: the unit id the library reads.
package com.adfly.sdk.core;

public interface AdflyAd {
    String getUnitId();
}
