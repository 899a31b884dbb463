// Stand-in for Google Play billing's purchase under the code's names, read from the purchase's
// JSON (purchaseState 1 is purchased).
package com.android.billingclient.api;

import a.b.a.b.a_2;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String json;
    private final JSONObject parsed;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = jsonPurchaseInfo;
        parsed = new JSONObject(jsonPurchaseInfo);
    }

    public a_2 a() {
        String accountId = parsed.optString("obfuscatedAccountId", null);
        String profileId = parsed.optString("obfuscatedProfileId", null);
        return accountId == null && profileId == null ? null : new a_2(accountId, profileId);
    }

    public String d() {
        return json;
    }

    public int f() {
        return parsed.optInt("purchaseState");
    }

    public String h() {
        return parsed.optString("purchaseToken");
    }

    public List<String> k() {
        return Collections.singletonList(parsed.optString("productId"));
    }

    public boolean l() {
        return parsed.optBoolean("acknowledged");
    }
}
