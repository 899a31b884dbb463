// Stand-in for the Adjust attribution SDK (an attribution service, not rebuilt here). No Adjust
// server is reached, so there is no adid; tracked events are logged under the tag "Adjust".
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static String getAdid() {
        return null;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.eventToken + " revenue=" + event.revenue + " " + event.currency);
    }
}
