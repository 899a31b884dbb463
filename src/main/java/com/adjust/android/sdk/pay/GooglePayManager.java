/*
 * Runs in-app and subscription purchases through the Play Billing client and reports each outcome
 * to the game, a payment server and tracking services. The game calls init once with an Activity,
 * then getProduct or doSub with a JSON string holding "product" and "scene"; these query SKU
 * details, launch the billing flow and send an order-create request on a pool thread. Flow results
 * arrive in the listener built in init, which passes bought items to handlePayment for
 * per-purchase server verification and reports cancels and errors. doCheck, backAndGetSubStatus
 * and the setup callbacks re-query owned purchases, send unfinished ones for batch verification
 * and report subscription state, while completePurchase acknowledges or consumes the tokens the
 * game passes back. The fields details, orderId, purchaseScene and purchasing carry state from the
 * launch of a flow to its result callbacks.
 */
package com.adjust.android.sdk.pay;

import app.sdk.bridge.MainThreadHandler;
import adjust.event.AdEventTracker;
import adjust.prefs.AppPrefs;
import app.sdk.bridge.adjust.thread.ThreadPool;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.android.sdk.callback.AdjustCallbackManager;
import com.adjust.android.sdk.model.ConfigBean;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton; all purchase state lives in instance fields shared between
 * billing callbacks and the pool threads that run the network helpers.
 */
public class GooglePayManager {

    private static final String TAG = "AdjustGooglePayManager";

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static GooglePayManager instance;

    /**
     * Set by init and used to launch billing flows, read preferences and get the package name; it
     * stays null until init runs.
     */
    private Activity activity;

    /**
     * Set only when the AppEventsLogger class can be loaded at runtime; while it is null,
     * logPurchaseToFB returns without logging.
     */
    private AppEventsLogger logger;

    private BillingClient mBillingClient;

    private String orderId = "";

    /**
     * Updated by every subscription query in getSubState; it is true only when the first owned
     * subscription's JSON has autoRenewing set to true.
     */
    private boolean subsAvailable = false;

    /**
     * SKU details of the product most recently found by doQuery or doQueryAndSub; reportEvent,
     * logEventToAdjust and logPurchaseToFB all read their price, currency and id from here, not
     * from the purchase itself.
     */
    private SkuDetails details;

    /**
     * Set in init before the client connects; getProduct, doSub, doCheck, backAndGetSubStatus and
     * completePurchase return early while it is false.
     */
    private boolean initSuccess = false;

    /**
     * Set just before a billing flow launches and cleared one second after the purchases-updated
     * listener fires; while it is true, backAndGetSubStatus skips its subscription query.
     */
    private boolean purchasing = false;

    /**
     * Holds the "scene" value from the last getProduct or doSub call; reportEvent adds it to every
     * purchase tracking event.
     */
    private String purchaseScene = "";

    private GooglePayManager() {
    }

    /**
     * Returns the shared instance, creating it on the first call; there is no locking, so creation
     * is expected to happen on one thread.
     */
    public static GooglePayManager getInstance() {
        if (instance == null)
            instance = new GooglePayManager();

        return instance;
    }

    /**
     * Must run before the other entry points: it stores the activity, builds the billing client
     * with the result listener, and once the client is ready loads subscription state and the
     * configured product lists.
     */
    public void init(final Activity act) {
        activity = act;

        boolean hasFb = false;
        // Probes for the Facebook app events class; when it is absent the exception is swallowed
        // and hasFb stays false, so the app works without that library.
        try {
            Class.forName("com.facebook.appevents.AppEventsLogger");
            hasFb = true;
        } catch (Exception e) {

        }

        if (hasFb) {
            logger = AppEventsLogger.newLogger(act);
        }

        // Receives the result of every billing flow launched through this client, for in-app
        // products and subscriptions alike.
        PurchasesUpdatedListener listener = (result, list) -> {
            Log.e(TAG, "response==" + result.getResponseCode());

            // Built when the result arrives, so it carries the orderId of the most recently
            // launched flow.
            String url = "https://pay.example/google_pay/?action=cancel&order_id=" + orderId;

            // 0: OK, 1: user canceled, 7: item already owned
            switch (result.getResponseCode()) {
                // A null list with code 0 leaves the switch, so the delayed reset of purchasing
                // below still runs for that result.
                case 0:
                    if (list == null) break;
                    // handlePayment looks only at entries whose purchase state is 1 and skips the
                    // rest, such as pending purchases.
                    handlePayment(list);
                    break;
                case 1:
                    // A user cancel is tracked as purchase_fail with reason "cancel", reported to
                    // the game, and the server order is cancelled on a pool thread because network
                    // calls are not allowed on the main thread.
                    reportEvent("purchase_fail", "cancel");
                    AdjustCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    ThreadPool.getInstance().getExecutor().execute(() -> cancelOrder(url));
                    break;
                case 7:
                    reportEvent("purchase_fail", "item_already_owned");
                    AdjustCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    ThreadPool.getInstance().getExecutor().execute(() -> cancelOrder(url));
                    // Passing false re-queries owned in-app purchases and subscription state
                    // without reloading product lists, so the already owned purchase is sent to
                    // batch verification.
                    checkHistory(false);
                    break;
                default:
                    AdjustCallbackManager.getInstance().callbackToGame("paidCancel", "");
                    ThreadPool.getInstance().getExecutor().execute(() -> cancelOrder(url));
                    // The reason joins the debug message and the code, so a message "msg" with
                    // code 6 gives "msg::6".
                    reportEvent("purchase_fail", result.getDebugMessage() + "::" + result.getResponseCode());
                    break;
            }

            // The reset is delayed 1000 ms on the main handler, so backAndGetSubStatus keeps
            // skipping for one second after any result, including the null-list case above.
            MainThreadHandler.getHandler().postDelayed(() -> purchasing = false, 1000);
        };

        // Set before the connection is made, so later entry points pass the guard even if setup
        // fails; each of them starts its own connection when the client is not ready.
        initSuccess = true;

        // enablePendingPurchases lets Play return pending purchases; these do not have state 1, so
        // the purchase handlers skip them until they complete.
        mBillingClient = BillingClient.newBuilder(act)
                .setListener(listener)
                .enablePendingPurchases()
                .build();

        // When the client is already ready the queries run at once; otherwise they run from the
        // setup callback, which does not look at the setup result code.
        if (mBillingClient.isReady()) {
            getSubState(false);
            getProducts();
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    getSubState(false);
                    getProducts();
                }
            });
        }
    }

    /**
     * Sends a GET to the payment server's cancel endpoint and only logs the response body;
     * failures are printed and not reported to the game. Only the reader is closed in the finally
     * block.
     */
    private void cancelOrder(String url) {
        Log.e(TAG, "cancelOrder::" + url);

        URL url_;
        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedReader br = null;
        String result = null;
        try {
            url_ = new URL(url);
            connection = (HttpURLConnection) url_.openConnection();
            // A 5-second read timeout; no connect timeout is set, so the connection wait uses the
            // platform default.
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            is = connection.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            Log.e(TAG, "cancelOrder::" + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses a JSON object with "product" and "scene"; a missing key throws JSONException, which
     * is reported to the game as paidError with the exception message.
     */
    public void getProduct(String product) {
        try {
            JSONObject jobj = new JSONObject(product);
            String id = jobj.getString("product");
            // The scene is stored before the init check, so it changes even when the call then
            // returns early.
            purchaseScene = jobj.getString("scene");

            if (!initSuccess) return;

            // If the connection cannot be set up or drops, the game gets paidError with the
            // product id after a "billingResult::" or "BillingServiceDisconnected::" prefix.
            if (mBillingClient.isReady()) {
                doQuery(id);
            } else {
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            doQuery(id);
                        } else {
                            AdjustCallbackManager.getInstance().callbackToGame("paidError", "billingResult::" + id);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        AdjustCallbackManager.getInstance().callbackToGame("paidError", "BillingServiceDisconnected::" + id);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AdjustCallbackManager.getInstance().callbackToGame("paidError", e.getMessage());
        }
    }

    /**
     * Resends unfinished in-app purchases for verification and refreshes subscription state and
     * product lists, connecting first when needed.
     */
    public void doCheck() {
        if (!initSuccess) return;

        if (mBillingClient.isReady()) {
            checkHistory(true);
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    checkHistory(true);
                }
            });
        }
    }

    /**
     * Starts three independent asynchronous queries: owned in-app purchases, owned subscriptions,
     * and, when getProduct is true, the configured product lists; their callbacks may arrive in
     * any order.
     */
    private void checkHistory(final boolean getProduct) {
        PurchasesResponseListener listener = (billingResult, purchases) -> {
            final int responseCode = billingResult.getResponseCode();
            // Owned in-app purchases are passed on only for an OK result with a non-empty list;
            // anything else is ignored.
            if (responseCode == 0 && !purchases.isEmpty()) {
                handlePurchase(purchases);
            }
        };
        mBillingClient.queryPurchasesAsync("inapp", listener);

        getSubState(false);

        if (getProduct) {
            getProducts();
        }
    }

    /**
     * Returns the last value written by getSubState; it reads false until the first subscription
     * query finishes.
     */
    public boolean subsAvailable() {
        return subsAvailable;
    }

    /**
     * Refreshes subscription state, skipping the query while a flow is in progress or within one
     * second of its result.
     */
    public void backAndGetSubStatus() {
        if (!initSuccess) return;

        if (purchasing) {
            return;
        }

        if (mBillingClient.isReady()) {
            getSubState(false);
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    getSubState(false);
                }
            });
        }
    }

    /**
     * Queries owned subscriptions and reports "subsAvailable" to the game. With checked false, any
     * owned subscriptions are also passed to handlePurchase; verifyOrder calls this with true so a
     * purchase it just verified is not sent again.
     */
    private void getSubState(boolean checked) {
        PurchasesResponseListener listener = (billingResult, purchases) -> {
            final int responseCode = billingResult.getResponseCode();
            if (responseCode == 0) {
                // An OK result with no subscriptions reports "false".
                if (purchases.isEmpty()) {
                    AdjustCallbackManager.getInstance().callbackToGame("subsAvailable", "false");
                    subsAvailable = false;
                } else {
                    if (!checked) {
                        handlePurchase(purchases);
                    }

                    try {
                        // Only the first purchase in the list decides the status; a missing
                        // autoRenewing or purchaseState key throws and is reported as "false".
                        JSONObject obj = new JSONObject(purchases.get(0).getOriginalJson());
                        boolean autoRenewing = obj.getBoolean("autoRenewing");
                        int purchaseState = obj.getInt("purchaseState");
                        if (autoRenewing) {
                            AdjustCallbackManager.getInstance().callbackToGame("subsAvailable", "true");
                            // After "true", the game also gets startTime, which is the
                            // purchaseTime value written as a decimal string.
                            AdjustCallbackManager.getInstance().callbackToGame("startTime", "" + obj.getLong("purchaseTime"));
                            subsAvailable = true;
                        } else {
                            AdjustCallbackManager.getInstance().callbackToGame("subsAvailable", "false");
                            Log.e(TAG, "No Subs");
                            subsAvailable = false;
                        }
                    } catch (JSONException e) {
                        subsAvailable = false;
                        AdjustCallbackManager.getInstance().callbackToGame("subsAvailable", "false");
                        e.printStackTrace();
                    }
                }
            } else {
                // Any non-OK response code is reported as no subscription.
                subsAvailable = false;
                Log.e(TAG, "responseCode==" + responseCode);
                AdjustCallbackManager.getInstance().callbackToGame("subsAvailable", "false");
            }
        };
        mBillingClient.queryPurchasesAsync("subs", listener);
    }

    /**
     * Loads details for the product and subscription ids from the config and sends them to the
     * game; with no GooglePayModel configured it does nothing.
     */
    public void getProducts() {
        ConfigBean.GooglePayModel googlePayModel = ConfigBean.getConfig().getGooglePayModel();
        if (googlePayModel == null) return;

        if (mBillingClient.isReady()) {
            doQuery(googlePayModel);
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // Products are queried only when setup returns 0; a failed or dropped setup
                    // sends nothing to the game.
                    if (billingResult.getResponseCode() == 0) {
                        doQuery(googlePayModel);
                    }
                }
            });
        }
    }

    /**
     * Takes the same JSON as getProduct but checks initSuccess before parsing, so the scene is
     * unchanged when init has not run; the raw string is passed on and parsed again in
     * doQueryAndSub.
     */
    public void doSub(String product) {
        if (!initSuccess) return;

        try {
            JSONObject jobj = new JSONObject(product);
            String id = jobj.getString("product");
            purchaseScene = jobj.getString("scene");

            if (mBillingClient.isReady()) {
                doQueryAndSub(product);
            } else {
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            doQueryAndSub(product);
                        } else {
                            AdjustCallbackManager.getInstance().callbackToGame("paidError", "billingResult::" + id);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        AdjustCallbackManager.getInstance().callbackToGame("paidError", "BillingServiceDisconnected::" + id);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AdjustCallbackManager.getInstance().callbackToGame("paidError", "");
        }
    }

    /**
     * Expects a JSON array of objects with "order_type" and "token", the shape handlePayment
     * builds and verifyOrder returns with paidSuccess. "subs" tokens are acknowledged and any
     * other type is consumed, so an in-app product can be bought again. Results are only logged.
     */
    public void completePurchase(String product) {
        if (!initSuccess) return;

        try {
            JSONArray array = new JSONArray(product);
            for (int index = 0; index < array.length(); index++) {
                // An element that is not a JSON object, or lacks a key, throws into the outer
                // catch, which ends the loop and leaves the remaining tokens untouched.
                JSONObject obj = (JSONObject) array.get(index);
                final String orderType = obj.getString("order_type");
                final String token = obj.getString("token");

                if ("subs".equals(orderType)) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();

                    mBillingClient.acknowledgePurchase(params, billingResult ->
                            Log.e(TAG, "acknowledgePurchase==" + billingResult.getResponseCode()));
                } else {
                    ConsumeParams params = ConsumeParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();

                    mBillingClient.consumeAsync(params, (billingResult, purchaseToken) ->
                            Log.e(TAG, "consumeAsync==" + billingResult.getResponseCode()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries one in-app SKU, launches the billing flow for the first match and records the order
     * on the payment server; the purchase result arrives later in init's listener.
     */
    private void doQuery(String product) {
        List<String> ids = new ArrayList<>();
        ids.add(product);
        SkuDetailsParams.Builder query = SkuDetailsParams.newBuilder();
        query.setSkusList(ids).setType("inapp");
        mBillingClient.querySkuDetailsAsync(query.build(), (billingResult, list) -> {
            final int responseCode = billingResult.getResponseCode();
            if (responseCode == 0 && list != null) {
                if (list.size() != 0) {
                    // Set before the launch, so backAndGetSubStatus pauses while Play's purchase
                    // screen is up.
                    purchasing = true;
                    details = list.get(0);
                    Log.e(TAG, "inappJson==" + details.getOriginalJson());

                    String uid = SensorsDataAPI.sharedInstance().getDistinctId();
                    orderId = UUID.randomUUID().toString();
                    String gaid = AppPrefs.getPref(activity, "gaid", orderId);
                    Log.e(TAG, "uid==" + uid + ", orderId==" + orderId);

                    // The account id is the SensorsData distinct id, returned later as uid in the
                    // verify requests.
                    BillingFlowParams params = BillingFlowParams.newBuilder()
                            .setSkuDetails(details)
                            .setObfuscatedAccountId(uid)
                            .setObfuscatedProfileId(orderId).build();

                    // launchBillingFlow returns once the purchase screen starts; 0 means it
                    // opened, not that the item was bought.
                    final int code = mBillingClient.launchBillingFlow(activity, params).getResponseCode();
                    if (code == 0) {
                        // The create request goes out only for a flow that opened. Text values
                        // pass through Uri.encode; micros is a plain number, so a 4.99 price is
                        // sent as micros=4990000.
                        final String url = "https://pay.example/google_pay/?action=create&order_id=" + orderId
                                + "&uid=" + Uri.encode(uid) + "&gaid=" + Uri.encode(gaid) + "&package=" + Uri.encode(activity.getPackageName())
                                + "&product_id=" + Uri.encode(details.getSku()) + "&type=" + Uri.encode(details.getType())
                                + "&title=" + Uri.encode(details.getTitle()) + "&price=" + Uri.encode(details.getPrice())
                                + "&micros=" + details.getPriceAmountMicros() + "&currency=" + Uri.encode(details.getPriceCurrencyCode())
                                + "&original_json=" + Uri.encode(details.getOriginalJson());
                        ThreadPool.getInstance().getExecutor().execute(() -> createOrder(url));

                        // Only this in-app path sends purchase_submit; doQueryAndSub does not.
                        reportEvent("purchase_submit", "");
                    }
                    Log.d(TAG, "result code==" + code);
                } else {
                    Log.e(TAG, "size == 0");
                    // An OK result that matches no SKU, and any non-OK code below, both report
                    // paidError with the product id.
                    AdjustCallbackManager.getInstance().callbackToGame("paidError", product);
                }
            } else {
                Log.e(TAG, "code == " + responseCode);
                AdjustCallbackManager.getInstance().callbackToGame("paidError", product);
            }
        });
    }

    /**
     * Subscription version of doQuery: re-parses the request JSON, queries the id as type "subs",
     * then launches the flow and records the order the same way. An empty result reports paidError
     * with the id; a failed query or bad JSON reports it with an empty string.
     */
    private void doQueryAndSub(String product) {
        try {
            JSONObject jobj = new JSONObject(product);
            String id = jobj.getString("product");
            purchaseScene = jobj.getString("scene");

            List<String> subs = new ArrayList<>();
            subs.add(id);
            SkuDetailsParams.Builder querySubs = SkuDetailsParams.newBuilder();
            querySubs.setSkusList(subs).setType("subs");
            mBillingClient.querySkuDetailsAsync(querySubs.build(), (billingResult, list) -> {
                final int responseCode = billingResult.getResponseCode();
                if (responseCode == 0 && list != null) {
                    if (list.size() != 0) {
                        purchasing = true;
                        details = list.get(0);
                        Log.e(TAG, "subJson==" + details.getOriginalJson());

                        String uid = SensorsDataAPI.sharedInstance().getDistinctId();
                        orderId = UUID.randomUUID().toString();
                        String gaid = AppPrefs.getPref(activity, "gaid", orderId);

                        BillingFlowParams params = BillingFlowParams.newBuilder()
                                .setSkuDetails(details)
                                .setObfuscatedAccountId(uid)
                                .setObfuscatedProfileId(orderId).build();

                        final int code = mBillingClient.launchBillingFlow(activity, params).getResponseCode();
                        if (code == 0) {
                            final String url = "https://pay.example/google_pay/?action=create&order_id=" + orderId
                                    + "&uid=" + Uri.encode(uid) + "&gaid=" + Uri.encode(gaid) + "&package=" + Uri.encode(activity.getPackageName())
                                    + "&product_id=" + Uri.encode(details.getSku()) + "&type=" + Uri.encode(details.getType())
                                    + "&title=" + Uri.encode(details.getTitle()) + "&price=" + Uri.encode(details.getPrice())
                                    + "&micros=" + details.getPriceAmountMicros() + "&currency=" + Uri.encode(details.getPriceCurrencyCode())
                                    + "&original_json=" + Uri.encode(details.getOriginalJson());
                            ThreadPool.getInstance().getExecutor().execute(() -> createOrder(url));
                        }
                        Log.d(TAG, "result code==" + code);
                    } else {
                        AdjustCallbackManager.getInstance().callbackToGame("paidError", id);
                    }
                } else {
                    Log.e(TAG, "code != 0");
                    AdjustCallbackManager.getInstance().callbackToGame("paidError", "");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            AdjustCallbackManager.getInstance().callbackToGame("paidError", "");
        }
    }

    /**
     * Runs separate in-app and subscription detail queries for the configured ids; a null or empty
     * id array skips that query, and an empty result sends nothing.
     */
    private void doQuery(ConfigBean.GooglePayModel googlePayModel) {
        String[] productIDs = googlePayModel.getProductIDs();
        if (productIDs != null && productIDs.length != 0) {
            List<String> list = Arrays.asList(productIDs);
            SkuDetailsParams.Builder query = SkuDetailsParams.newBuilder();
            query.setSkusList(list).setType("inapp");
            mBillingClient.querySkuDetailsAsync(query.build(), (billingResult, skuDetailsList) -> {
                int code = billingResult.getResponseCode();

                if (code == 0 && skuDetailsList != null) {
                    if (skuDetailsList.isEmpty()) return;

                    final Gson gson = new Gson();
                    List<Object> list2 = new ArrayList<>();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Parsing each original JSON to Object gives Gson's map tree, so toJson
                        // below writes an array of objects rather than an array of quoted strings.
                        list2.add(gson.fromJson(skuDetails.getOriginalJson(), Object.class));
                    }
                    String inappListJson = gson.toJson(list2);
                    // The game receives the in-app list as "productList" and the subscription list
                    // below as "subList".
                    AdjustCallbackManager.getInstance().callbackToGame("productList", inappListJson);
                    Log.e(TAG, "INAPPListJson==" + inappListJson);
                } else Log.e(TAG, "code != " + "OK");
            });
        }

        String[] subIDs = googlePayModel.getSubIDs();
        if (subIDs != null && subIDs.length != 0) {
            List<String> list3 = Arrays.asList(subIDs);
            SkuDetailsParams.Builder query = SkuDetailsParams.newBuilder();
            query.setSkusList(list3).setType("subs");
            mBillingClient.querySkuDetailsAsync(query.build(), (billingResult, skuDetailsList) -> {
                // A null list returns before the code check, so the else branch below can read its
                // size.
                if (skuDetailsList == null) return;

                if (billingResult.getResponseCode() == 0) {
                    if (skuDetailsList.isEmpty()) return;

                    final Gson gson = new Gson();
                    List<Object> list2 = new ArrayList<>();
                    for (SkuDetails sub : skuDetailsList) {
                        list2.add(gson.fromJson(sub.getOriginalJson(), Object.class));
                    }
                    String subListJson = gson.toJson(list2);
                    AdjustCallbackManager.getInstance().callbackToGame("subList", subListJson);
                    Log.e(TAG, "subListJson==" + subListJson);
                } else
                    Log.e(TAG, "code==" + billingResult.getResponseCode() + ", size==" + skuDetailsList.size());
            });
        }
    }

    /**
     * Handles purchases from a completed flow one by one: logs revenue, then sends a verify
     * request with a one-element array of token, product and order_type that verifyOrder hands to
     * the game on success.
     */
    private void handlePayment(List<Purchase> list) {
        for (Purchase purchase : list) {
            // 1: purchased
            if (purchase.getPurchaseState() != 1) continue;

            // A purchase with no product ids, or no account info, is skipped; the later purchases
            // in the list are still handled.
            if (purchase.getProducts().isEmpty()) continue;

            AccountIdentifiers info = purchase.getAccountIdentifiers();
            if (info == null) continue;

            // Both revenue logs run before server verification and use the price in the details
            // field, which belongs to the most recently queried product.
            logEventToAdjust();
            logPurchaseToFB();

            try {
                // The profile id is the orderId UUID set when the flow launched, so this request
                // names the same order as the create request.
                String oid = info.getObfuscatedProfileId();
                String gaid = AppPrefs.getPref(activity, "gaid", oid);
                String userId = info.getObfuscatedAccountId();
                String originalJson = purchase.getOriginalJson();

                // Only the first product id of a purchase is sent.
                final String productId = purchase.getProducts().get(0);
                Log.e(TAG, "handlePayment==" + purchase.getOriginalJson());

                String token = purchase.getPurchaseToken();

                final JSONObject jobj = new JSONObject();
                jobj.put("token", token);
                jobj.put("product", productId);

                // A purchase is treated as a subscription when its JSON text contains
                // "autoRenewing". Subscriptions where isAcknowledged() is true are skipped.
                if (originalJson.contains("autoRenewing")) {
                    if (!purchase.isAcknowledged()) {
                        jobj.put("order_type", "subs");
                        final JSONArray array = new JSONArray()
                                .put(jobj);

                        final String url = "https://pay.example/google_pay/?action=verify&order_id=" + oid
                                + "&gaid=" + gaid + "&uid=" + userId + "&package=" + activity.getPackageName()
                                + "&product_id=" + productId + "&order_type=subs&token=" + token;
                        // The array's JSON text is what verifyOrder forwards with paidSuccess,
                        // ready for completePurchase.
                        ThreadPool.getInstance().getExecutor().execute(() -> verifyOrder(url, array.toString()));
                    }
                } else {
                    // In-app purchases are sent for verification whether or not they are
                    // acknowledged.
                    jobj.put("order_type", "inapp");
                    final JSONArray array = new JSONArray()
                            .put(jobj);

                    final String url = "https://pay.example/google_pay/?action=verify&order_id=" + oid
                            + "&gaid=" + gaid + "&uid=" + userId + "&package=" + activity.getPackageName()
                            + "&product_id=" + productId + "&order_type=inapp&token=" + token;
                    ThreadPool.getInstance().getExecutor().execute(() -> verifyOrder(url, array.toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Revenue is in micros, so 4,990,000 becomes 4.99 in the currency from details.getPriceCurrencyCode().
     */
    private void logEventToAdjust() {
        // Returns without tracking when there is no GooglePayModel, its event token is empty, or
        // no product has been queried yet.
        ConfigBean.GooglePayModel googlePayModel = ConfigBean.getConfig().getGooglePayModel();
        if (googlePayModel == null) return;
        String token = googlePayModel.getEventToken();
        if (TextUtils.isEmpty(token)) return;

        if (details == null) return;

        double amount = details.getPriceAmountMicros() / 1_000_000d;
        String currency = details.getPriceCurrencyCode();
        AdjustEvent adjustEvent = new AdjustEvent(token);
        adjustEvent.setRevenue(amount, currency);
        Adjust.trackEvent(adjustEvent);

        Log.e(TAG, "logEventToAdjust::" + token + "::" + amount + "::" + currency);
    }

    /**
     * Logs a Facebook purchase with the SKU as fb_content_id; it does nothing when the logger was
     * not created or no product has been queried.
     */
    private void logPurchaseToFB() {
        if (logger == null) return;

        if (details == null) return;

        double amount = details.getPriceAmountMicros() / 1_000_000d;
        String currency = details.getPriceCurrencyCode();

        Bundle parameters = new Bundle();
        parameters.putString("fb_content_id", details.getSku());
        // The double goes through its string form, so 4.99 becomes BigDecimal "4.99";
        // Currency.getInstance needs an ISO 4217 code such as "USD".
        logger.logPurchase(new BigDecimal("" + amount), Currency.getInstance(currency), parameters);
        Log.e(TAG, "logPurchaseToFB::" + amount + "::" + currency);
    }

    /**
     * Batch variant used by the owned-purchase queries: collects every purchased item, with
     * order_id and uid added, into one array and sends a single verify_list request. It logs no
     * revenue and calls the game only through verifyList.
     */
    private void handlePurchase(List<Purchase> list) {
        JSONArray array = new JSONArray();

        String url;

        // Read once and shared by every entry in the batch.
        String gaid = AppPrefs.getPref(activity, "gaid", "0000");

        for (Purchase purchase : list) {
            // 1: purchased
            if (purchase.getPurchaseState() != 1) continue;

            if (purchase.getProducts().isEmpty()) continue;

            AccountIdentifiers info = purchase.getAccountIdentifiers();
            if (info == null) continue;

            try {
                // This local shadows the orderId field; it holds the profile id returned with the
                // purchase, not the current flow's id.
                String orderId = info.getObfuscatedProfileId();
                String uid = info.getObfuscatedAccountId();
                String originalJson = purchase.getOriginalJson();

                final String productId = purchase.getProducts().get(0);
                Log.e(TAG, "handlePurchase==" + originalJson);

                String token = purchase.getPurchaseToken();

                final JSONObject jobj = new JSONObject();
                jobj.put("token", token);
                jobj.put("product", productId);
                jobj.put("order_id", orderId);
                jobj.put("uid", uid);

                // As in handlePayment, a subscription is sent only while unacknowledged, and an
                // in-app purchase is always sent.
                if (originalJson.contains("autoRenewing")) {
                    if (!purchase.isAcknowledged()) {
                        jobj.put("order_type", "subs");
                        array.put(jobj);
                    }
                } else {
                    jobj.put("order_type", "inapp");
                    array.put(jobj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When every purchase was skipped, no request is made.
        if (array.length() != 0) {
            // The array's JSON text is encoded into the query string.
            url = "https://pay.example/google_pay/?action=verify_list&gaid=" + gaid
                    + "&package=" + activity.getPackageName() + "&infos=" + Uri.encode(array.toString());
            ThreadPool.getInstance().getExecutor().execute(() -> verifyList(url));
        }
    }

    /**
     * Registers a new order with the payment server; the response is only logged and the game is
     * not told. Any failure, including a timeout, is tracked as create_order_error with the
     * exception message.
     */
    private void createOrder(String url) {
        Log.e(TAG, "createOrder::" + url);

        URL url_;
        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedReader br = null;
        String result = null;
        try {
            url_ = new URL(url);
            connection = (HttpURLConnection) url_.openConnection();
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            is = connection.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();

            int code = connection.getResponseCode();

            Log.e(TAG, "create order result = " + result);
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, Object> param = new HashMap<>();
            param.put("error_msg", e.getMessage());
            AdEventTracker.getInstance().track2("create_order_error", param);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the batch of unfinished purchases with a 30-second read timeout. Only HTTP 200 with a
     * body "code" of 200 sends the body's "infos" array to the game as incompleteList; other
     * outcomes are logged, and exceptions are tracked as verify_list_error.
     */
    private void verifyList(String url) {
        Log.e(TAG, "verifyList::" + url);

        URL url_;
        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedReader br = null;
        String result = null;
        try {
            url_ = new URL(url);
            connection = (HttpURLConnection) url_.openConnection();
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            is = connection.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();

            Log.e(TAG, "verify list result = " + result);

            // The status is read after the body; for codes of 400 and above, getInputStream throws
            // first, so those end in the catch block.
            int code = connection.getResponseCode();
            if (code == 200) {
                final JSONObject response = new JSONObject(result);
                int status = response.getInt("code");
                if (status == 200) {
                    final String infos = response.getJSONArray("infos").toString();
                    AdjustCallbackManager.getInstance().callbackToGame("incompleteList", infos);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "verify list Exception = ");
            e.printStackTrace();
            HashMap<String, Object> param = new HashMap<>();
            param.put("error_msg", e.getMessage());
            AdEventTracker.getInstance().track2("verify_list_error", param);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Verifies one purchase; product is the JSON array built in handlePayment and is passed
     * unchanged to paidSuccess. Status 200 in the body means success, 201 sends paidCancel, any
     * other value sends paidError with the product id.
     */
    private void verifyOrder(String url, String product) {
        Log.e(TAG, "verifyOrder::" + url);

        URL url_;
        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedReader br = null;
        String result = null;
        try {
            url_ = new URL(url);
            connection = (HttpURLConnection) url_.openConnection();
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            is = connection.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();

            Log.e(TAG, "verify order result = " + result);

            int code = connection.getResponseCode();
            if (code == 200) {
                final JSONObject response = new JSONObject(result);
                int status = response.getInt("code");
                // Read before the status check, so a body without "product" throws and ends as
                // paidError with the exception message.
                final String productId = response.getString("product");
                if (status == 200) {
                    reportEvent("purchase_success", "");
                    AdjustCallbackManager.getInstance().callbackToGame("paidSuccess", product);
                    // Passing true refreshes subscription state without sending the owned
                    // subscriptions for batch verification again.
                    getSubState(true);
                } else if (status == 201) {
                    AdjustCallbackManager.getInstance().callbackToGame("paidCancel", "");
                } else {
                    AdjustCallbackManager.getInstance().callbackToGame("paidError", productId);
                }
            } else {
                // Reached only for a non-200 code whose body could still be read, since codes of
                // 400 and above throw in getInputStream and are reported from the catch block.
                AdjustCallbackManager.getInstance().callbackToGame("paidError", result);
            }
        } catch (Exception e) {
            // Network, timeout and JSON failures all reach the game as paidError with the
            // exception message and are also tracked as verify_order_error.
            AdjustCallbackManager.getInstance().callbackToGame("paidError", e.getMessage());
            Log.e(TAG, "verify order Exception = ");
            e.printStackTrace();
            HashMap<String, Object> param = new HashMap<>();
            param.put("error_msg", e.getMessage());
            AdEventTracker.getInstance().track2("verify_order_error", param);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a tracking event from the details field and purchaseScene, so an earlier query must
     * have set details. The reason becomes purchase_failtype only when non-empty, e.g. "cancel" or
     * "item_already_owned".
     */
    private void reportEvent(String event, String reason) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("purchase_id", details.getSku());
        param.put("purchase_scene", purchaseScene);
        param.put("purchase_type", details.getType());
        param.put("purchase_currency_code", details.getPriceCurrencyCode());
        param.put("purchase_price", details.getPrice());
        param.put("purchase_amount_micros", details.getPriceAmountMicros());
        if (!TextUtils.isEmpty(reason)) {
            param.put("purchase_failtype", reason);
        }
        AdEventTracker.getInstance().track2(event, param);
    }
}
