// Part of the AppLovin MAX stand-in (an ad service, not rebuilt here): the ad a load gives. No
// network serves it, so it names the stand-in as its network and earns nothing.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

class StandInAd implements MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    private StandInAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /** Reports a loaded ad of that unit and format on the main looper. */
    static void load(String adUnitId, MaxAdFormat format, MaxAdListener listener) {
        // Always loads; MAX can call onAdLoadFailed instead.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(new StandInAd(adUnitId, format)));
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "StandIn";
    }

    @Override
    public String getNetworkPlacement() {
        return adUnitId + "-" + format.getLabel();
    }

    @Override
    public String getPlacement() {
        return null;
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public double getRevenue() {
        return 0;
    }
}
