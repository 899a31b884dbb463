/*
 * Tests GooglePayManager against the BillingClient test catalog and BackendStub. It covers the
 * product lists sent at init, in-app and subscription purchases, server verification via create
 * and cancel requests, consume and acknowledge, the incomplete-purchase list and the
 * subscription-status throttle. A purchase is launched on the main looper, but verification runs
 * on HTTP threads. So most tests use await, which idles the looper, while
 * serverVerdictsOtherThanSuccess uses waitFor and runOneTask to act between those steps.
 */
package com.adjust.android.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.adjust.android.sdk.model.ConfigBean;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.sdk.bridge.GameTestBase;
import stubs.backend.BackendStub;

public class GooglePayManagerTest extends GameTestBase {
    /**
     * The JSON the game passes when buying: a product id from the catalog and a scene.
     */
    private static final String COINS = "{\"product\":\"coins_100\",\"scene\":\"shop\"}";
    private static final String VIP = "{\"product\":\"vip_week\",\"scene\":\"vip\"}";
    private final Context app = RuntimeEnvironment.getApplication();

    /** The game with both configured products in the billing stand-in's catalog. */
    private void startWithCatalog() throws Exception {
        // Products must be added before startGame so the init query finds them. The title holds &
        // and #, which must reach the create request unchanged.
        BillingClient.addProduct(app, "{\"productId\":\"coins_100\",\"type\":\"inapp\",\"title\":\"100 Coins & Gems #1\","
                + "\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
        BillingClient.addProduct(app, "{\"productId\":\"vip_week\",\"type\":\"subs\",\"title\":\"VIP Week\","
                + "\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}");
        startGame();
        awaitMessage("subsAvailable(false)");
    }

    /**
     * Waits for the first message of the method and returns what is inside its parentheses. For
     * example, "productList([x])" gives "[x]": the substring runs from method.length() + 1 to
     * length − 1.
     */
    private static String message(String method) throws Exception {
        await(() -> messages().stream().anyMatch(m -> m.startsWith(method + "(")));
        String found = messages().stream().filter(m -> m.startsWith(method + "(")).findFirst().get();
        return found.substring(method.length() + 1, found.length() - 1);
    }

    /**
     * Backend requests whose action parameter matches, in the order they were received.
     */
    private List<Map<String, String>> payRequests(String action) {
        return backend.requests.stream().filter(r -> action.equals(r.get("action"))).collect(Collectors.toList());
    }

    /** Waits for the HTTP threads only, leaving the main looper where it is. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Only sleeps, never idles the main looper, so posted tasks stay queued until the test
        // runs them.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        if (!condition.getAsBoolean()) fail("timed out");
    }

    private static GooglePayManager pay() {
        return GooglePayManager.getInstance();
    }

    @Test
    public void initSendsTheCatalogAndSubscriptionState() throws Exception {
        startWithCatalog();
        assertEquals("coins_100", new JSONArray(message("productList")).getJSONObject(0).getString("productId"));
        assertEquals("vip_week", new JSONArray(message("subList")).getJSONObject(0).getString("productId"));
    }

    @Test
    public void unpaidOrMalformedPurchaseIsCancelled() throws Exception {
        // Without payNextLaunch the launch is not paid. The order is created and then cancelled
        // under the same order id, and the failure is tracked as cancel.
        startWithCatalog();
        pay().getProduct(COINS);
        awaitMessage("paidCancel()");
        await(() -> payRequests("cancel").size() == 1);
        assertEquals(payRequests("create").get(0).get("order_id"), payRequests("cancel").get(0).get("order_id"));
        assertEquals("100 Coins & Gems #1", payRequests("create").get(0).get("title"));
        assertTrue(tracked().stream().anyMatch(t -> t.startsWith("purchase_fail ") && t.contains("\"purchase_failtype\":\"cancel\"")));

        // With no product key, the JSON error text "No value for product" is sent at once as
        // paidError, with no waiting.
        pay().getProduct("{\"scene\":\"shop\"}");
        assertTrue(messages().contains("paidError(No value for product)"));
    }

    @Test
    public void paidPurchaseIsVerifiedLoggedAndConsumed() throws Exception {
        // payNextLaunch makes only the next launch paid. The revenue 0.99 comes from 990000 micros
        // divided by 1,000,000, and Adjust and AppEventsLogger both log it.
        startWithCatalog();
        BillingClient.payNextLaunch(app);
        pay().getProduct(COINS);
        JSONObject paid = new JSONArray(message("paidSuccess")).getJSONObject(0);
        assertEquals("coins_100", paid.getString("product"));
        assertEquals("inapp", paid.getString("order_type"));
        assertTrue(tracked().stream().anyMatch(t -> t.startsWith("purchase_success ")));
        assertTrue(logs("Adjust", "").contains("trackEvent examplePurchaseToken revenue=0.99 USD"));
        assertTrue(logs("AppEventsLogger", "").contains("logPurchase 0.99 USD coins_100"));

        // Passing the paidSuccess text back consumes the in-app purchase; 0 is the billing OK
        // code.
        pay().completePurchase(message("paidSuccess"));
        idle();
        assertTrue(logs("AdjustGooglePayManager", "").contains("consumeAsync==0"));
    }

    @Test
    public void paidSubscriptionMakesSubsAvailableAndIsAcknowledged() throws Exception {
        // A paid subscription is acknowledged rather than consumed. It turns subsAvailable true
        // and sends a positive startTime.
        startWithCatalog();
        BillingClient.payNextLaunch(app);
        pay().doSub(VIP);
        assertEquals("subs", new JSONArray(message("paidSuccess")).getJSONObject(0).getString("order_type"));
        awaitMessage("subsAvailable(true)");
        assertTrue(Long.parseLong(message("startTime")) > 0);
        assertTrue(pay().subsAvailable());

        pay().completePurchase(message("paidSuccess"));
        idle();
        assertTrue(logs("AdjustGooglePayManager", "").contains("acknowledgePurchase==0"));
    }

    @Test
    public void doCheckSendsTheServersIncompletePurchases() throws Exception {
        startWithCatalog();
        BillingClient.payNextLaunch(app);
        pay().getProduct(COINS);
        String token = new JSONArray(message("paidSuccess")).getJSONObject(0).getString("token");
        pay().doCheck();
        JSONObject info = new JSONArray(message("incompleteList")).getJSONObject(0);
        assertEquals(token, info.getString("token"));
        assertEquals(payRequests("create").get(0).get("order_id"), info.getString("order_id"));
    }

    @Test
    public void subStatusWaitsASecondAfterAPurchaseResult() throws Exception {
        startWithCatalog();
        pay().getProduct(COINS);
        awaitMessage("paidCancel()");
        pay().backAndGetSubStatus();
        idle();
        assertEquals(1, messages().stream().filter("subsAvailable(false)"::equals).count());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pay().backAndGetSubStatus();
        idle();
        assertEquals(2, messages().stream().filter("subsAvailable(false)"::equals).count());
        assertFalse(pay().subsAvailable());
    }

    @Test
    public void serverVerdictsOtherThanSuccess() throws Exception {
        startWithCatalog();
        BillingClient.payNextLaunch(app);
        pay().getProduct(COINS);
        shadowOf(Looper.getMainLooper()).runOneTask();
        waitFor(() -> payRequests("create").size() == 1);
        new URL("https://pay.example/google_pay/?action=cancel&order_id="
                + payRequests("create").get(0).get("order_id")).openStream().close();
        awaitMessage("paidCancel()");

        BillingClient.payNextLaunch(app);
        pay().doSub(VIP);
        shadowOf(Looper.getMainLooper()).runOneTask();
        waitFor(() -> payRequests("create").size() == 2);
        BackendStub.start();
        awaitMessage("paidError(vip_week)");
    }

    /** One purchased item lacks account ids, as one bought outside the app (a redeemed code) does. */
    @Test
    public void purchaseWithoutAccountIdsSkipsOnlyItself() throws Exception {
        // A purchase without account ids is inserted first into BillingClient's owned list.
        // doCheck still lists the paid one first.
        startWithCatalog();
        BillingClient.payNextLaunch(app);
        pay().getProduct(COINS);
        message("paidSuccess");
        @SuppressWarnings("unchecked")
        List<JSONObject> owned = (List<JSONObject>) field(BillingClient.class, null, "owned");
        JSONObject paid = owned.get(0);
        JSONObject outside = new JSONObject().put("productId", "coins_100").put("purchaseToken", "t-0").put("purchaseState", 1);
        owned.add(0, outside);
        pay().doCheck();
        assertEquals(paid.getString("purchaseToken"), new JSONArray(message("incompleteList")).getJSONObject(0).getString("token"));

        // BillingResult's constructor is private. Code 0 with both purchases, fed straight to the
        // listener, must produce a second paidSuccess despite the first item lacking ids.
        Constructor<BillingResult> ok = BillingResult.class.getDeclaredConstructor(int.class, String.class);
        ok.setAccessible(true);
        Object client = field(GooglePayManager.class, pay(), "mBillingClient");
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) field(BillingClient.class, client, "purchasesListener");
        listener.onPurchasesUpdated(ok.newInstance(0, ""), List.of(new Purchase(outside.toString(), ""), new Purchase(paid.toString(), "")));
        await(() -> messages().stream().filter(m -> m.startsWith("paidSuccess(")).count() == 2);
    }

    @Test
    public void purchaseWithoutGooglePayModelInConfigIsStillVerified() throws Exception {
        startWithCatalog();
        Field model = ConfigBean.class.getDeclaredField("googlePayModel");
        model.setAccessible(true);
        model.set(ConfigBean.getConfig(), null);
        BillingClient.payNextLaunch(app);
        pay().getProduct(COINS);
        message("paidSuccess");
        assertTrue(logs("Adjust", "trackEvent").isEmpty());
    }
}
