/*
 * Adds an AppLovin MAX banner to the bottom of a given root view and loads it. Loading, retrying
 * and reporting come from MaxAdLoader. setUnitId must be called before show; with an empty unit,
 * show logs an error and adds nothing.
 */
package adjust.rewarded;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;

/**
 * Singleton that shows the MAX banner of the unit set by setUnitId at the bottom of the root, full
 * width.
 */
public class BannerAdLoader extends MaxAdLoader implements MaxAdViewAdListener {
    private static BannerAdLoader instance = new BannerAdLoader();

    private MaxAdView adView;

    private BannerAdLoader() {
        super("AdjustBannerMax", "banner", "banner_");
    }

    public static BannerAdLoader getInstance() {
        return instance;
    }

    public BannerAdLoader setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public void show(Activity activity, ViewGroup root) {
        if (isUnitEmpty()) return;
        // Each show makes a new view, so two calls to show add two banners to the root.
        adView = new MaxAdView(unitId, activity);
        adView.setListener(this);
        // 50 dp is the banner height
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        // The view exists before load() runs, so requestAd has an adView to call.
        load();
    }

    @Override
    void requestAd() {
        adView.loadAd();
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        report("onAdExpanded", ad);
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        report("onAdCollapsed", ad);
    }
}
