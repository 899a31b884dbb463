package app.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.SdkConfiguration;
import com.adfly.sdk.core.SdkInitializationListener;
import com.adjust.android.sdk.AdjustApplication;
import com.adjust.android.sdk.PagsmileActivity;
import com.adjust.android.sdk.WebActivity;
import com.adjust.android.sdk.callback.AdjustCallbackManager;
import com.adjust.android.sdk.model.ConfigBean;
import com.adjust.android.sdk.pay.GooglePayManager;
import com.adjust.sdk.Adjust;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import adjust.prefs.AppPrefs;
import adjust.event.AdEventTracker;
import adjust.rewarded.AdflyRewardedManager;
import adjust.rewarded.BannerAdLoader;
import adjust.rewarded.InterstitialAdLoader;
import adjust.rewarded.VideoAdLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkBridge {
    private Activity activity;
    private LinearLayout layout;
    private static final String TAG = "AdjustSDK";
    private boolean conversionPending = true;
    private boolean firstLaunch = true;
    private boolean initialized = false;
    private String stuffState = "";
    private String attributionSource = "";

    public static final String SERVER_CONFIG_KEY = "server_config";
    private static final String APPSFLYER_CONFIG_KEY = "appsflyer_config";
    public static final String ADJUST_CONFIG_KEY = "adjust_config";

    private SdkBridge() {
    }

    private static SdkBridge instance;

    public static SdkBridge getInstance() {
        if (null == instance) {
            synchronized (SdkBridge.class) {
                if (null == instance) {
                    instance = new SdkBridge();
                }
            }
        }
        return instance;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    private void initAppLovin() {
        ConfigBean.AppLovinBean appLovinBean;
        ConfigBean config = ConfigBean.getConfig();
        if (config == null) return;
        appLovinBean = config.getApplovin();
        if (appLovinBean == null) return;

        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, configuration -> onAppLovinInitialized(appLovinBean, configuration));
    }

    private void initFacebook() {
        boolean hasFb = false;
        try {
            Class.forName("com.facebook.FacebookSdk");
            hasFb = true;
        } catch (Exception e) {
        }
        if (hasFb) {
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            Log.e(TAG, "fb init success::" + FacebookSdk.isInitialized() + "::" + FacebookSdk.getApplicationId());
        }
    }

    public void initGame() {
        Log.e(TAG, "game_init");
        try {
            ConfigBean loadConfigBean = ConfigBean.load(activity);
            if (loadConfigBean == null || loadConfigBean.getProject() == null) {
                reportInitFailed("请依照文档将config.json文件放在项目的assets目录中");
                return;
            }
            new Thread(() -> fetchOkStateIfEnabled(loadConfigBean)).start();
            if (loadConfigBean.getGooglePayModel() != null && loadConfigBean.getGooglePayModel().isUseful()) {
                GooglePayManager.getInstance().init(activity);
            }
            String packageName = activity.getPackageName();
            try {
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo info = packageManager.getPackageInfo(packageName, 0);
                String version = info.versionName;
                AdjustCallbackManager.getInstance().callbackToGame("onPluginInitSuccess", version);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //获取appid
            ConfigBean.ProjectBean projectBean = loadConfigBean.getProject();
            String appsflyerId = projectBean.getId1();
            String serverConfig = AppPrefs.getPref(activity, SERVER_CONFIG_KEY, "default");
            String showBtn = "appsflyer";
            if (!TextUtils.isEmpty(appsflyerId)) {
                attributionSource = "appsflyer";//设置归因源
                showBtn = AppPrefs.getPref(activity, APPSFLYER_CONFIG_KEY, "default");
                initAppsFlyer(activity, appsflyerId);
            } else if (!TextUtils.isEmpty(projectBean.getId2())) {
                attributionSource = "adjust";//设置归因源
                showBtn = AppPrefs.getPref(activity, ADJUST_CONFIG_KEY, "default");
            }
            if (projectBean.isTest()) {
                activity.runOnUiThread(this::addSwitchButton);
            }
            applyConfig(showBtn, serverConfig);

            String gaid = AppPrefs.getPref(activity, "gaid");
            String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String adid = Adjust.getAdid();
            JSONObject jso = new JSONObject();
            if (!TextUtils.isEmpty(gaid)) {
                jso.put("idfa", gaid);
            }
            if (!TextUtils.isEmpty(android_id)) {
                jso.put("idfv", android_id);
            }
            if (!TextUtils.isEmpty(adid)) {
                jso.put("adid", adid);
            }
            if (jso.length() != 0) {
                AdjustCallbackManager.getInstance().callbackToGame("sdkIDs", jso.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void resumeActivity(Activity activity) {
        if (!initialized) {
            try {
                ViewGroup root = activity.getWindow().getDecorView()
                        .findViewById(android.R.id.content);
                AdOverlayManager.getInstance().attach(activity, root);

            } catch (Exception e) {
                e.printStackTrace();
            }
            initialized = true;
        }

        if (!firstLaunch) {
            GooglePayManager.getInstance().backAndGetSubStatus();
        }
        firstLaunch = false;
    }

    public void initSdk(Activity activity) {
        Log.e(TAG, "sdk_init::1.0.9");
        this.activity = activity;
        this.layout = new LinearLayout(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(this.layout, layoutParams);
        try {
            initAppLovin();
            initAdFly();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }

        initFacebook();

    }


    public void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent action = new Intent();
            action.setAction(Intent.ACTION_VIEW);
            action.setData(Uri.parse(url));
            activity.startActivity(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void startPagsmilePayment(String email, String amount) {
        if (!TextUtils.isEmpty(email)) {
            AppPrefs.setPref(activity, "email", email);
        }
        Intent intent = new Intent(activity, PagsmileActivity.class);
        if (TextUtils.isEmpty(AppPrefs.getPref(activity, "uuid"))) {
            intent.putExtra("url", "https://wallet.pagsmile.com/authenticationYS?source=fjdh_" + activity.getPackageName().replace(".", "_"));
        } else {
            intent.putExtra("url", "https://wallet.pagsmile.com");
        }
        intent.putExtra("amount", amount);
        activity.startActivityForResult(intent, 111);
    }

    public void openMarketPage() {
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (data == null && resultCode == 112) {
            return;
        }
        // 111 is the Pagsmile binding request, 112 its success result
        if (requestCode == 111) {
            if (resultCode == 112) {
                AdjustCallbackManager.getInstance().callbackToGame("onBindSuccess", "");
                // now bind done
                String uuid = data.getStringExtra("uuid");
                String amount = data.getStringExtra("amount");
                AppPrefs.setPref(activity, "uuid", uuid);
                final String url = "https://monitor.example/2016-08-15/proxy/monitor.LATEST/payout_pagsmile/?action=create" +
                        "&uuid=" + Uri.encode(uuid) +
                        "&user_id=" + Uri.encode(AppPrefs.getPref(activity, "gaid", "0000")) +
                        "&email=" + Uri.encode(AppPrefs.getPref(activity, "email", "empty")) +
                        "&package=" + Uri.encode(activity.getPackageName()) +
                        "&amount=" + Uri.encode(amount) +
                        "&time=" + System.currentTimeMillis();
                Log.e(TAG, url);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        submitOrderRequest(url);
                    }
                }).start();
            } else {
                AdjustCallbackManager.getInstance().callbackToGame("onBindCancel", "");
            }
        }

    }


    private void initAppsFlyer(Activity activity, String appsflyerId) {
        Log.e(TAG, "initAppsFlyerSDK::" + appsflyerId);
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                if (!conversionPending) {
                    return;
                }
                conversionPending = false;
                Set<String> keys = conversionData.keySet();
                if (keys.contains("is_first_launch")) {
                    Object isFirstLaunch = conversionData.get("is_first_launch");
                    if (isFirstLaunch instanceof Boolean) {
                        if (!(Boolean) isFirstLaunch) {
                            Log.e(TAG, "非第一次启动");
                            String serverConfig = AppPrefs.getPref(activity, SERVER_CONFIG_KEY, "default");
                            String configValue = AppPrefs.getPref(activity, APPSFLYER_CONFIG_KEY, "default");
                            handleSwitchChange(configValue, serverConfig);
                            return;
                        }
                    }
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    if (keys.contains("media_source")) {
                        String mediaSource = "" + conversionData.get("media_source");

                        jsonObject.put("$media_source", mediaSource);
                        AppPrefs.setPref(activity, "media_source", mediaSource);
                    } else {
                        jsonObject.put("$media_source", "organic");
                        AppPrefs.setPref(activity, "media_source", "organic");
                    }
                    SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "第一次启动");
                AdEventTracker.getInstance().track2("appsflyer", conversionData);
                for (String attrKey : keys) {
                    Log.d(TAG, "attribute_conversion: " + attrKey + " = " + conversionData.get(attrKey));
                    if ("af_status".equals(attrKey)) {
                        String serverConfig = AppPrefs.getPref(activity, SERVER_CONFIG_KEY, "default");
                        String configValue;
                        if ("Organic".equals(conversionData.get(attrKey))) {
                            Log.e(TAG, "自然安装");
                            configValue = "close";
                        } else {
                            configValue = "open";
                        }
                        AppPrefs.setPref(activity, APPSFLYER_CONFIG_KEY, configValue);
                        handleSwitchChange(configValue, serverConfig);
                    }
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
                HashMap<String, Object> params = new HashMap<>();
                params.put("errorMessage", errorMessage);
                AdEventTracker.getInstance().track2("onConversionDataFail", params);
                String serverConfig = AppPrefs.getPref(activity, SERVER_CONFIG_KEY, "default");
                String configValue = AppPrefs.getPref(activity, APPSFLYER_CONFIG_KEY, "default");
                handleSwitchChange(configValue, serverConfig);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrKey : attributionData.keySet()) {
                    Log.d(TAG, "attribute_open: " + attrKey + " = " + attributionData.get(attrKey));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
                HashMap<String, Object> params = new HashMap<>();
                params.put("errorMessage", errorMessage);
                AdEventTracker.getInstance().track2("onAttributionFailure", params);
                String serverConfig = AppPrefs.getPref(activity, SERVER_CONFIG_KEY, "default");
                String configValue = AppPrefs.getPref(activity, APPSFLYER_CONFIG_KEY, "default");
                handleSwitchChange(configValue, serverConfig);
            }
        };

        AppsFlyerLib.getInstance().init(appsflyerId, conversionDataListener, activity);
        AppsFlyerLib.getInstance().start(activity);
    }

    private void addSwitchButton() {
        addSwitchButtonView(activity);
    }

    private void onAppLovinInitialized(ConfigBean.AppLovinBean appLovinBean, AppLovinSdkConfiguration configuration) {
        if (appLovinBean.isDebug()) {
            AppLovinSdk.getInstance(activity).showMediationDebugger();
        }

        Log.d(TAG, "AppLovin SDK is initialized, start loading ads");
        String video = appLovinBean.getVideo();
        if (video != null && !video.isEmpty()) {
            VideoAdLoader.getInstance()
                    .setUnitId(video)
                    .loadAd(activity);
        }

        String inter = appLovinBean.getInter();
        if (inter != null && !inter.isEmpty()) {
            InterstitialAdLoader.getInstance()
                    .setUnitId(inter)
                    .loadAd(activity);
        }


        String banner = appLovinBean.getBanner();
        if (banner != null && !banner.isEmpty()) {
            BannerAdLoader.getInstance()
                    .setUnitId(banner)
                    .show(activity, activity.findViewById(android.R.id.content));

        }

    }

    public static boolean setConversionPending(SdkBridge sdkBridge, boolean conversionPending) {
        sdkBridge.conversionPending = conversionPending;
        return sdkBridge.conversionPending;
    }

    public static boolean isConversionPending(SdkBridge sdkBridge) {
        return sdkBridge.conversionPending;
    }

    public static Activity getActivity(SdkBridge sdkBridge) {
        return sdkBridge.activity;
    }

    public static void applySwitchChange(SdkBridge sdkBridge, String configValue, String serverConfig) {
        sdkBridge.handleSwitchChange(configValue, serverConfig);
    }

    public static void submitOrder(SdkBridge sdkBridge, String requestUrl) {
        sdkBridge.submitOrderRequest(requestUrl);
    }

    public void notifyStuffTurnChanged(boolean b) {
        AdjustCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", b + "");
    }

    public void openWebActivity(String email, String total, String need) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("total", total);
        intent.putExtra("need", need);
        activity.startActivity(intent);
    }

    private void initAdFly() {
        ConfigBean.ADFly adFly;
        ConfigBean config = ConfigBean.getConfig();
        if (config == null) {
            return;
        } else {
            adFly = config.getAdFly();
        }
        if (adFly == null) {
            return;
        }
        String appKey = adFly.getAppKey();
        String appSecret = adFly.getAppSecret();
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        if (TextUtils.isEmpty(appSecret)) {
            return;
        }
        Log.d(TAG, "init AdFly SDK:" + appKey);
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder()
                .appKey(appKey)
                .appSecret(appSecret)
                .build();
        AdFlySdk.initialize(AdjustApplication.instance, sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.d(TAG, "AdFly SDK is initialized, start loading ads");
                String video = adFly.getVideo();
                if (!TextUtils.isEmpty(video)) {
                    AdflyRewardedManager
                            .getInstance()
                            .setUnitId(video)
                            .loadAd2(activity);
                }
            }
        });
    }

    private void addSwitchButtonView(Activity activity) {
        Button button = new Button(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setText("切换兑换");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkBridge.getInstance().notifyStuffTurnChanged(true);
                v.setVisibility(View.GONE);
            }
        });
        activity.addContentView(button, layoutParams);
    }

    /**
     * @param serverConfig 服务端返回的开关状态
     * @param configValue  af、adjust返回的开关状态
     */
    private synchronized void handleSwitchChange(String configValue, String serverConfig) {
        Log.d(TAG, "config::" + serverConfig + "::" + configValue);
        if ("default".equals(configValue) && "default".equals(serverConfig)) {
            Log.e(TAG, "No_config");
            //当出现都是default的时候，
        } else if ("default".equals(serverConfig)) {
            //服务配置器缺省的时候，就按照归因的logic来处理
            if ("open".equals(configValue)) {
                if (!stuffState.equals("true")) {
                    AdjustCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", "true");
                    stuffState = "true";
                }
            } else {
                if (!stuffState.equals("false")) {
                    AdjustCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", "false");
                    stuffState = "false";
                }
            }
        } else {
            if ("open".equals(serverConfig)) {
                if (!stuffState.equals("true")) {
                    AdjustCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", "true");
                    stuffState = "true";
                }
            } else {
                if (!stuffState.equals("false")) {
                    AdjustCallbackManager.getInstance().callbackToGame("onStuffTurnChanged", "false");
                    stuffState = "false";
                }
            }
        }
    }

    private void submitOrderRequest(String requestUrl) {
        BufferedReader br = null;
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setReadTimeout(5000);
            httpConn.setRequestMethod("GET");
            // 从服务器获得一个输入流
            InputStream inStream = httpConn.getInputStream();
            br = new BufferedReader(new InputStreamReader(inStream));
            StringBuffer result = new StringBuffer();

            String line = null;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            String resultStr = result.toString();
            if (httpConn.getResponseCode() == 200) {
                Log.e(TAG, "提交成功：：" + resultStr);
                AppPrefs.setPref(activity, "orderId", resultStr);
            }
            Log.e(TAG, resultStr);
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

    private void fetchServerConfig(final String requestUrl) {
        BufferedReader br = null;
        Log.e(TAG, "getServerConfig::" + requestUrl);
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setReadTimeout(5000);
            httpConn.setRequestMethod("GET");
            // 从服务器获得一个输入流
            InputStream inStream = httpConn.getInputStream();
            br = new BufferedReader(new InputStreamReader(inStream));
            StringBuffer result = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            String resultStr = result.toString();
            if (httpConn.getResponseCode() == 200) {
                JSONObject jsonObject = new JSONObject(resultStr);
                String redeem = jsonObject.getString("redeem");
                String configValue;
                if ("adjust".equals(attributionSource)) {
                    configValue = AppPrefs.getPref(activity, ADJUST_CONFIG_KEY, "default");
                } else {
                    configValue = AppPrefs.getPref(activity, APPSFLYER_CONFIG_KEY, "default");
                }
                AppPrefs.setPref(activity, SERVER_CONFIG_KEY, redeem);
                handleSwitchChange(configValue, redeem);
                HashMap<String, Object> params = new HashMap<>();
                params.put("redeem", redeem);
                AdEventTracker.getInstance().track2(SERVER_CONFIG_KEY, params);
            }
            Log.e(TAG, resultStr);
        } catch (Exception e) {
            e.printStackTrace();

            HashMap<String, Object> params = new HashMap<>();
            params.put("error_msg", e.getMessage());
            AdEventTracker.getInstance().track2("get_server_error", params);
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

    public void applyConfig(String configValue, String serverConfig) {
        handleSwitchChange(configValue, serverConfig);
        try {
            final String requestUrl = "https://config.example/sdkconfig?package_name=" + Uri.encode(activity.getPackageName()) +
                    "&distinct_id=" + Uri.encode(SensorsDataAPI.sharedInstance().getDistinctId()) + "&gaid=" + Uri.encode(AppPrefs.getPref(activity, "gaid")) + "&idfv=&idfa=&attribution=" + Uri.encode(attributionSource) +
                    "&media_source=" + Uri.encode(AppPrefs.getPref(activity, "media_source"));
            new Thread(() -> fetchServerConfig(requestUrl)).start();
        } catch (Exception e) {
            reportInitFailed(e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


    private void fetchOkState() {
        BufferedReader br = null;
        try {
            final String url = "https://monitor.example/2016-08-15/proxy/monitor/payout_pagsmile/?action=okstate&package=" + activity.getPackageName();
            URL url1 = new URL(url);
            HttpURLConnection httpConn = (HttpURLConnection) url1.openConnection();
            httpConn.setReadTimeout(5000);
            httpConn.setRequestMethod("GET");
            // 从服务器获得一个输入流
            InputStream inStream = httpConn.getInputStream();
            br = new BufferedReader(new InputStreamReader(inStream));
            StringBuffer result = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            String resultStr = result.toString();
            if (httpConn.getResponseCode() == 200) {
                AdjustCallbackManager.getInstance().callbackToGame("okState", resultStr);

            }
            Log.e(TAG, "getOKState::" + "code=" + httpConn.getResponseCode() + "result::" + resultStr);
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

    private void reportInitFailed(String message) {
        AdjustCallbackManager.getInstance().callbackToGame("onPluginInitFailed", message);
    }

    private void fetchOkStateIfEnabled(ConfigBean loadConfigBean) {
        if (loadConfigBean.getProject().isUseOK()) {
            fetchOkState();
        }
    }
}
