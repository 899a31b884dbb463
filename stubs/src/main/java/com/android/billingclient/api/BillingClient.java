// Stand-in for the Google Play billing client (a billing service, not rebuilt here). It answers
// unpaid: its catalog starts empty and a purchase flow ends user-cancelled, unless a test's own
// call adds a product (addProduct) or lets the next flow pay (payNextLaunch), which then gives one
// purchased purchase that the app owns until it is consumed. The catalog and the owned purchases
// belong to the running app. Results reach the listeners on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static Context owner;
    private static final List<SkuDetails> catalog = new ArrayList<>();
    private static final List<JSONObject> owned = new ArrayList<>();
    private static boolean payNext;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        own(context);
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Enables pending purchases; this client makes none. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks are made here, whereas Play's builder throws when no listener was set or
         * pending purchases were not enabled. A null listener fails here only when a purchase flow
         * posts its result.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** A test's own call: puts a product, given as its details JSON, in the catalog. */
    public static synchronized void addProduct(Context context, String skuDetailsJson) throws JSONException {
        own(context);
        catalog.add(new SkuDetails(skuDetailsJson));
    }

    /** A test's own call: the next purchase flow pays. */
    public static synchronized void payNextLaunch(Context context) {
        own(context);
        payNext = true;
    }

    /**
     * Unlike Google Play, which keeps purchases per user account, the catalog, owned purchases and
     * payNext are static fields. They are wiped whenever a call brings a different application
     * context, so each app starts empty.
     */
    private static synchronized void own(Context context) {
        Context app = context.getApplicationContext();
        if (app != owner) {
            owner = app;
            catalog.clear();
            owned.clear();
            payNext = false;
        }
    }

    private static synchronized String typeOf(String productId) {
        for (SkuDetails sku : catalog) {
            if (sku.getSku().equals(productId)) return sku.getType();
        }
        return "";
    }

    private static synchronized JSONObject ownedByToken(String token) {
        for (JSONObject purchase : owned) {
            if (purchase.optString("purchaseToken").equals(token)) return purchase;
        }
        return null;
    }

    private static List<Purchase> toPurchases(List<JSONObject> list) {
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (JSONObject json : list) purchases.add(new Purchase(json.toString(), ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return purchases;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Setup always succeeds on a later main-looper turn and onBillingServiceDisconnected is
        // never called, whereas Play can report setup errors and disconnects.
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
        List<JSONObject> result = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (JSONObject purchase : owned) {
                if (typeOf(purchase.optString("productId")).equals(type)) result.add(purchase);
            }
        }
        List<Purchase> purchases = toPurchases(result);
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(0, ""), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> result = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails sku : catalog) {
                if (sku.getType().equals(params.type) && params.skus.contains(sku.getSku())) {
                    result.add(sku);
                }
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(0, ""), result));
    }

    /**
     * The activity is ignored and no purchase screen opens. The listener gets 7 if the product is
     * owned, 0 with one new purchase after payNextLaunch, and otherwise 1, while the returned
     * result is always 0.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.skuDetails.getSku();
        JSONObject purchase = null;
        BillingResult result;
        synchronized (BillingClient.class) {
            boolean alreadyOwned = false;
            for (JSONObject json : owned) {
                alreadyOwned |= json.optString("productId").equals(productId);
            }
            if (alreadyOwned) {
                result = new BillingResult(7, "Item already owned");
            } else if (payNext) {
                payNext = false;
                purchase = newPurchase(params);
                owned.add(purchase);
                result = new BillingResult(0, "");
            } else {
                result = new BillingResult(1, "User canceled");
            }
        }
        List<Purchase> purchases = purchase == null ? null : toPurchases(List.of(purchase));
        handler.post(() -> purchasesListener.onPurchasesUpdated(result, purchases));
        return new BillingResult(0, "");
    }

    private static JSONObject newPurchase(BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", params.skuDetails.getSku())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", 1)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("obfuscatedAccountId", params.accountId)
                    .put("obfuscatedProfileId", params.profileId)
                    .put("acknowledged", false);
            if ("subs".equals(params.skuDetails.getType())) json.put("autoRenewing", true);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        JSONObject purchase = ownedByToken(params.purchaseToken);
        if (purchase != null) {
            synchronized (BillingClient.class) {
                try {
                    purchase.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        BillingResult result = purchase == null
                ? new BillingResult(8, "Item not owned") : new BillingResult(0, "");
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        JSONObject purchase = ownedByToken(params.purchaseToken);
        synchronized (BillingClient.class) {
            owned.remove(purchase);
        }
        BillingResult result = purchase == null
                ? new BillingResult(8, "Item not owned") : new BillingResult(0, "");
        handler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }
}
