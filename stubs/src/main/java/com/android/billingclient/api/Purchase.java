// Part of the Google Play billing stand-in: a purchase, read from its JSON (purchaseState 1 is
// purchased).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String json;
    private final JSONObject parsed;

    /**
     * The signature is dropped, while Play's Purchase keeps it for getSignature, which has no
     * counterpart here.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = jsonPurchaseInfo;
        parsed = new JSONObject(jsonPurchaseInfo);
    }

    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = parsed.optString("obfuscatedAccountId", null);
        String profileId = parsed.optString("obfuscatedProfileId", null);
        return accountId == null && profileId == null ? null : new AccountIdentifiers(accountId, profileId);
    }

    public String getOriginalJson() {
        return json;
    }

    public int getPurchaseState() {
        return parsed.optInt("purchaseState");
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public List<String> getProducts() {
        return Collections.singletonList(parsed.optString("productId"));
    }

    public boolean isAcknowledged() {
        return parsed.optBoolean("acknowledged");
    }
}
