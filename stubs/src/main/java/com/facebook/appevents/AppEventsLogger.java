// Stand-in for the Facebook SDK's event logger: purchases are logged under the tag "AppEventsLogger".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        // Throws on null parameters, unlike Facebook.
        Log.i("AppEventsLogger", "logPurchase " + purchaseAmount + " " + currency.getCurrencyCode()
                + " " + parameters.getString("fb_content_id"));
    }
}
