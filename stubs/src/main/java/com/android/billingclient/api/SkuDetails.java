// Stand-in for Google Play billing's product details under the code's names, read from the
// product's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final JSONObject parsed;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        parsed = new JSONObject(jsonSkuDetails);
    }

    public String h() {
        return json;
    }

    public String k() {
        return parsed.optString("price");
    }

    public long l() {
        return parsed.optLong("price_amount_micros");
    }

    public String m() {
        return parsed.optString("price_currency_code");
    }

    public String n() {
        return parsed.optString("productId");
    }

    public String p() {
        return parsed.optString("title");
    }

    public String q() {
        return parsed.optString("type");
    }
}
