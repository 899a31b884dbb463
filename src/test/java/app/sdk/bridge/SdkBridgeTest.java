/*
 * Drives SdkBridge through the calls the game makes (initSdk, initGame, applyConfig, the switch
 * button, URL and payment pages) and checks four outputs: the messages the game received, AppPrefs
 * values, tracked events and the records BackendStub kept. Every test begins from GameTestBase's
 * fresh install, so singletons, preferences and backend records start empty. Work posted to the
 * main looper runs only after idle() or await. Server answers come on background threads, so tests
 * that need them poll with awaitMessage or await rather than checking at once.
 */
package app.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.adjust.android.sdk.AdjustApplication;
import com.adjust.android.sdk.PagsmileActivity;
import com.adjust.android.sdk.WebActivity;
import com.adjust.android.sdk.model.ConfigBean;
import com.applovin.mediation.ads.MaxAdView;
import com.appsflyer.AppsFlyerLib;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import adjust.prefs.AppPrefs;
import adjust.rewarded.AdflyRewardedManager;

public class SdkBridgeTest extends GameTestBase {
    /**
     * The package name the bridge puts into outgoing requests: the backend's redeem key, the
     * market link and, with dots turned to underscores, the Pagsmile source parameter.
     */
    private static final String PKG = "com.adjust.android.sdk";

    /** A game that ships no config.json. */
    public static class NoConfigActivity extends Activity {
        /**
         * Returns the system assets, which hold no config.json, so initGame takes its failure path
         * (see initGameWithoutConfigTellsTheGameWhy).
         */
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    /**
     * Calls initSdk but not initGame, so a test can drive applyConfig, URLs or payments without
     * initGame's startup messages and requests.
     */
    private static Activity bridgedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkBridge.getInstance().initSdk(activity);
        return activity;
    }

    /**
     * The content frame of the activity, where the bridge adds its overlay, banner and switch
     * button.
     */
    private static ViewGroup contentRoot(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Keeps only the switch messages, so a test can compare their order and count while ignoring
     * ad and init messages.
     */
    private static List<String> switches() {
        return messages().stream().filter(m -> m.startsWith("onStuffTurnChanged")).collect(Collectors.toList());
    }

    /**
     * Returns the first Button under the content root, or null when there is none; the bridge adds
     * one during initGame.
     */
    private static Button switchButton(Activity activity) {
        ViewGroup root = contentRoot(activity);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) return (Button) root.getChildAt(i);
        }
        return null;
    }

    /**
     * Robolectric creates the application before any test code runs, and that application has
     * already loaded config.json. A plain activity that never met initSdk still gets a plain
     * FrameLayout as its first content child, so the application attaches it on its own.
     */
    @Test
    public void androidStartsTheApplicationThatLoadsConfigAndForwardsResumes() {
        assertSame(RuntimeEnvironment.getApplication(), AdjustApplication.instance);
        assertEquals("exampleAfDevKey", ConfigBean.getConfig().getProject().getId1());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(FrameLayout.class, contentRoot(activity).getChildAt(0).getClass());
    }

    /**
     * idle() runs the posted ad callbacks: the rewarded and interstitial loads report to the game,
     * and the banner is the last child of the content root. Unit "p" can only be ready because
     * AdFlySdk's initialize callback ran before the load. GameTestBase resets AdFlySdk's
     * configuration, so this init really happened in this test.
     */
    @Test
    public void initSdkLoadsMaxAndAdflyAds() {
        Activity activity = bridgedActivity();
        idle();
        String events = messages().toString();
        assertTrue(events.contains("\"ad_event\":\"onAdLoaded\",\"ad_type\":\"rewarded\""));
        assertTrue(events.contains("\"ad_event\":\"onAdLoaded\",\"ad_type\":\"interstitial\""));
        ViewGroup root = contentRoot(activity);
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof MaxAdView);
        assertTrue(AdflyRewardedManager.getInstance().isReady("p"));
    }

    /**
     * okState arrives only after the HTTP answer, hence awaitMessage. The idfv is the ANDROID_ID
     * that GameTestBase writes before each test.
     */
    @Test
    public void initGameAnswersTheGame() throws Exception {
        Activity activity = startGame();
        awaitMessage("okState({\"code\":200,\"payouts\":[]})");
        assertTrue(messages().contains("onPluginInitSuccess(1.0.9)"));
        assertTrue(messages().contains("sdkIDs({\"idfv\":\"android-1\"})"));
        assertEquals("切换兑换", switchButton(activity).getText().toString());
    }

    /**
     * The list must hold this one failure message and nothing else, so a missing config stops
     * initGame before it sends any other message.
     */
    @Test
    public void initGameWithoutConfigTellsTheGameWhy() {
        Activity activity = Robolectric.buildActivity(NoConfigActivity.class).setup().get();
        SdkBridge.getInstance().initSdk(activity);
        SdkBridge.getInstance().initGame();
        assertEquals(List.of("onPluginInitFailed(请依照文档将config.json文件放在项目的assets目录中)"), messages());
    }

    /**
     * No conversion data is set, so attribution counts as organic. The switch closes, "close" is
     * stored and the organic media source is registered. An appsflyer event is tracked on this
     * first launch.
     */
    @Test
    public void firstOrganicLaunchClosesTheSwitch() throws Exception {
        Activity activity = startGame();
        awaitMessage("onStuffTurnChanged(false)");
        assertEquals("close", AppPrefs.getPref(activity, "appsflyer_config"));
        assertTrue(logs("SensorsData", "registerSuperProperties ").contains("{\"$media_source\":\"organic\"}"));
        assertTrue(tracked().stream().anyMatch(t -> t.startsWith("appsflyer ")));
    }

    /**
     * Conversion data is set before startGame so that it is delivered during init. A non-organic
     * first launch opens the switch and stores the media source.
     */
    @Test
    public void nonOrganicInstallOpensTheSwitch() throws Exception {
        AppsFlyerLib.getInstance().setNextConversionData(
                Map.of("af_status", "Non-organic", "media_source", "fb", "is_first_launch", true));
        Activity activity = startGame();
        awaitMessage("onStuffTurnChanged(true)");
        assertEquals("open", AppPrefs.getPref(activity, "appsflyer_config"));
        assertEquals("fb", AppPrefs.getPref(activity, "media_source"));
    }

    /**
     * The stored "open" pref with is_first_launch false opens the switch. No appsflyer event is
     * tracked, because that happens on a first launch only.
     */
    @Test
    public void laterLaunchFollowsTheStoredAttribution() throws Exception {
        AppPrefs.setPref(RuntimeEnvironment.getApplication(), "appsflyer_config", "open");
        AppsFlyerLib.getInstance().setNextConversionData(Map.of("is_first_launch", false));
        startGame();
        awaitMessage("onStuffTurnChanged(true)");
        assertFalse(tracked().stream().anyMatch(t -> t.startsWith("appsflyer")));
    }

    /**
     * applyConfig("close") sends false at once. The server's "open" then sends true and is stored
     * under SERVER_CONFIG_KEY, so the server answer wins over attribution.
     */
    @Test
    public void serverSwitchOverridesAttribution() throws Exception {
        backend.setRedeem(PKG, "open");
        Activity activity = bridgedActivity();
        SdkBridge.getInstance().applyConfig("close", "default");
        awaitMessage("onStuffTurnChanged(true)");
        assertEquals(List.of("onStuffTurnChanged(false)", "onStuffTurnChanged(true)"), switches());
        assertEquals("open", AppPrefs.getPref(activity, SdkBridge.SERVER_CONFIG_KEY));
        assertTrue(tracked().contains("server_config {\"redeem\":\"open\"}"));
    }

    /**
     * Both calls reach the server; waiting for two server_config events makes sure both answers
     * arrived. Even so, the unchanged state "true" reaches the game once.
     */
    @Test
    public void sameSwitchStateIsSentOnce() throws Exception {
        bridgedActivity();
        SdkBridge.getInstance().applyConfig("open", "default");
        SdkBridge.getInstance().applyConfig("open", "default");
        await(() -> tracked().stream().filter(t -> t.startsWith("server_config")).count() == 2);
        assertEquals(List.of("onStuffTurnChanged(true)"), switches());
    }

    /**
     * The click sends true synchronously, with no waiting, and hides the button.
     */
    @Test
    public void switchButtonOpensTheSwitchAndHides() {
        Activity activity = startGame();
        Button button = switchButton(activity);
        button.performClick();
        assertTrue(messages().contains("onStuffTurnChanged(true)"));
        assertEquals(View.GONE, button.getVisibility());
    }

    /**
     * subsAvailable(false) is sent once by initGame and again on resume, giving 2. The exact-class
     * check counts only plain FrameLayouts, not subclasses. Exactly one such overlay shows that a
     * resume does not attach a second one.
     */
    @Test
    public void resumesAttachTheOverlayOnceThenRefreshSubscriptions() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        SdkBridge.getInstance().initSdk(controller.get());
        SdkBridge.getInstance().initGame();
        awaitMessage("subsAvailable(false)");
        controller.pause().resume();
        idle();
        assertEquals(2, messages().stream().filter("subsAvailable(false)"::equals).count());
        ViewGroup root = contentRoot(controller.get());
        int overlays = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getClass() == FrameLayout.class) overlays++;
        }
        assertEquals(1, overlays);
    }

    /**
     * An empty URL starts nothing. A real URL becomes an ACTION_VIEW intent. The market page opens
     * this package's details page in the Play Store app.
     */
    @Test
    public void openUrlAndMarketPageStartViewIntents() {
        Activity activity = bridgedActivity();
        SdkBridge.getInstance().openUrl("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        SdkBridge.getInstance().openUrl("https://game.example/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://game.example/news", view.getDataString());
        SdkBridge.getInstance().openMarketPage();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + PKG, market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    /**
     * Checks request code 111, then builds the page from the started intent, as Android would
     * start it.
     */
    private static PagsmileActivity openPagsmile(Activity activity, ShadowActivity.IntentForResult started) {
        assertEquals(111, started.requestCode);
        return Robolectric.buildActivity(PagsmileActivity.class, started.intent).setup().get();
    }

    /**
     * Hands the page's result code and intent to the bridge under request 111, as Android does
     * when the page finishes.
     */
    private static void handBack(Activity activity, PagsmileActivity page) {
        SdkBridge.getInstance().onActivityResult(activity, 111, shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
    }

    /**
     * Binding loads the authentication page. bindSuc followed by the result reaches the game and
     * stores the uuid. A payout with uuid, email and amount then goes to the backend in the
     * background, and its order id is stored. A second payment after binding opens the wallet root
     * instead of the authentication page.
     */
    @Test
    public void pagsmileBindingReachesTheGameAndTheMonitorServer() throws Exception {
        Activity activity = bridgedActivity();
        SdkBridge.getInstance().startPagsmilePayment("a@b.c", "5");
        PagsmileActivity page = openPagsmile(activity, shadowOf(activity).getNextStartedActivityForResult());
        WebView web = (WebView) contentRoot(page).getChildAt(0);
        assertEquals("https://wallet.pagsmile.com/authenticationYS?source=fjdh_com_adjust_android_sdk",
                shadowOf(web).getLastLoadedUrl());
        page.bindSuc("u-1");
        handBack(activity, page);
        assertTrue(messages().contains("onBindSuccess()"));
        assertEquals("u-1", AppPrefs.getPref(activity, "uuid"));
        await(() -> !AppPrefs.getPref(activity, "orderId").isEmpty());
        Map<String, String> payout = backend.payouts.get(0);
        assertEquals(List.of("u-1", "a@b.c", "5"), List.of(payout.get("uuid"), payout.get("email"), payout.get("amount")));
        assertEquals(payout.get("order_id"), AppPrefs.getPref(activity, "orderId"));

        SdkBridge.getInstance().startPagsmilePayment("a@b.c", "5");
        assertEquals("https://wallet.pagsmile.com",
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("url"));
    }

    /**
     * A back press returns a cancel. A bare RESULT_CANCELED with a null intent is also reported as
     * a cancel, which makes the count 2.
     */
    @Test
    public void leavingThePagsmilePageCancelsTheBinding() {
        Activity activity = bridgedActivity();
        SdkBridge.getInstance().startPagsmilePayment("a@b.c", "5");
        PagsmileActivity page = openPagsmile(activity, shadowOf(activity).getNextStartedActivityForResult());
        page.onBackPressed();
        handBack(activity, page);
        assertTrue(messages().contains("onBindCancel()"));
        assertFalse(messages().contains("onBindSuccess()"));
        SdkBridge.getInstance().onActivityResult(activity, 111, Activity.RESULT_CANCELED, null);
        assertEquals(2, messages().stream().filter("onBindCancel()"::equals).count());
    }

    /**
     * The email, amount and third value are HTML-escaped in the page (&, < and >), so game input
     * cannot change the markup.
     */
    @Test
    public void webActivityShowsTheRedeemProgress() {
        Activity activity = bridgedActivity();
        SdkBridge.getInstance().openWebActivity("a&b@c.d", "10", "<5>");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        String html = shadowOf((WebView) contentRoot(page).getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("a&amp;b@c.d") && html.contains("10") && html.contains("&lt;5&gt;"));
    }

    /**
     * Each call sends its value in order, even when no activity was bridged.
     */
    @Test
    public void notifyStuffTurnChangedTellsTheGame() {
        SdkBridge.getInstance().notifyStuffTurnChanged(true);
        SdkBridge.getInstance().notifyStuffTurnChanged(false);
        assertEquals(List.of("onStuffTurnChanged(true)", "onStuffTurnChanged(false)"), messages());
    }
}
