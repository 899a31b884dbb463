// Stand-in for the Google Play billing client, under the names the library's code gives it (a
// billing service, not rebuilt here). It answers unpaid: its catalog starts empty and a purchase
// flow ends user-cancelled, unless a test's own call adds a product (addProduct) or lets the next
// flow pay (payNextLaunch), which then gives one purchased purchase that the app owns until it is
// consumed. The catalog and the owned purchases belong to the running app. Results reach the
// listeners on the main looper.
package a.b.a.b;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class d {
    private static Context owner;
    private static final List<SkuDetails> catalog = new ArrayList<>();
    private static final List<JSONObject> owned = new ArrayList<>();
    private static boolean payNext;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final o purchasesListener;
    private boolean ready;

    private d(Context context, o purchasesListener) {
        own(context);
        this.purchasesListener = purchasesListener;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public static class a_2 {
        private final Context context;
        private o listener;

        private a_2(Context context) {
            this.context = context;
        }

        public a_2 a(o listener) {
            this.listener = listener;
            return this;
        }

        /** Enables pending purchases; this client makes none. */
        public a_2 b() {
            return this;
        }

        public d a() {
            return new d(context, listener);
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
            if (sku.n().equals(productId)) return sku.q();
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

    public boolean c() {
        return ready;
    }

    public void a(f listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new h(0, ""));
        });
    }

    public void a(String type, n listener) {
        List<JSONObject> result = new ArrayList<>();
        synchronized (d.class) {
            for (JSONObject purchase : owned) {
                if (typeOf(purchase.optString("productId")).equals(type)) result.add(purchase);
            }
        }
        List<Purchase> purchases = toPurchases(result);
        handler.post(() -> listener.onQueryPurchasesResponse(new h(0, ""), purchases));
    }

    public void a(p params, q listener) {
        List<SkuDetails> result = new ArrayList<>();
        synchronized (d.class) {
            for (SkuDetails sku : catalog) {
                if (sku.q().equals(params.type) && params.skus.contains(sku.n())) result.add(sku);
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(new h(0, ""), result));
    }

    public h a(Activity activity, g params) {
        String productId = params.skuDetails.n();
        JSONObject purchase = null;
        h result;
        synchronized (d.class) {
            boolean alreadyOwned = false;
            for (JSONObject json : owned) {
                alreadyOwned |= json.optString("productId").equals(productId);
            }
            if (alreadyOwned) {
                result = new h(7, "Item already owned");
            } else if (payNext) {
                payNext = false;
                purchase = newPurchase(params);
                owned.add(purchase);
                result = new h(0, "");
            } else {
                result = new h(1, "User canceled");
            }
        }
        List<Purchase> purchases = purchase == null ? null : toPurchases(List.of(purchase));
        handler.post(() -> purchasesListener.onPurchasesUpdated(result, purchases));
        return new h(0, "");
    }

    private static JSONObject newPurchase(g params) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", params.skuDetails.n())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", 1)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("obfuscatedAccountId", params.accountId)
                    .put("obfuscatedProfileId", params.profileId)
                    .put("acknowledged", false);
            if ("subs".equals(params.skuDetails.q())) json.put("autoRenewing", true);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void a(b_2 params, c listener) {
        JSONObject purchase = ownedByToken(params.purchaseToken);
        if (purchase != null) {
            synchronized (d.class) {
                try {
                    purchase.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        h result = purchase == null ? new h(8, "Item not owned") : new h(0, "");
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void a(i params, j listener) {
        JSONObject purchase = ownedByToken(params.purchaseToken);
        synchronized (d.class) {
            owned.remove(purchase);
        }
        h result = purchase == null ? new h(8, "Item not owned") : new h(0, "");
        handler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }
}
