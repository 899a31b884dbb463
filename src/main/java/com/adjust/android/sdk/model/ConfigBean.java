/*
 * Parses assets/config.json with Gson into a static instance with nested groups and serves it
 * through getConfig. Gson fills the private fields from the JSON keys by name, so each field name
 * must match its key. Absent keys leave strings and arrays null and booleans false. getConfig
 * returns null until load runs, and a later load replaces the earlier result.
 */
package com.adjust.android.sdk.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The game's assets/config.json: attribution ids and switches, Google Pay products, AppLovin MAX
 * and AdFly units.
 */
public class ConfigBean {
    private static final String TAG = "AdjustConfig";
    /**
     * Shared by every caller. It stays null until a load succeeds and goes back to null when a
     * load fails.
     */
    private static ConfigBean config;

    private ProjectBean project;
    private GooglePayModel googlePayModel;
    private AppLovinBean applovin;
    private ADFly adFly;

    /**
     * Reads and keeps the config; null when the file is missing or can't be read.
     */
    public static ConfigBean load(Context context) {
        // Try-with-resources closes the reader, and the asset stream inside it, whether parsing
        // succeeds or fails.
        try (Reader reader = new InputStreamReader(context.getAssets().open("config.json"), StandardCharsets.UTF_8)) {
            // An empty file makes Gson return null, which leaves config null without an exception.
            config = new Gson().fromJson(reader, ConfigBean.class);
        } catch (Exception e) {
            Log.e(TAG, "config.json: " + e);
            config = null;
        }
        return config;
    }

    public static ConfigBean getConfig() {
        return config;
    }

    public ProjectBean getProject() {
        return project;
    }

    public GooglePayModel getGooglePayModel() {
        return googlePayModel;
    }

    public AppLovinBean getApplovin() {
        return applovin;
    }

    public ADFly getAdFly() {
        return adFly;
    }

    /**
     * The "project" group; an absent id is null.
     */
    public static class ProjectBean {
        /** AppsFlyer dev key. */
        private String id1;
        /** Adjust app token. */
        private String id2;
        private boolean test;
        private boolean useOK;

        public String getId1() {
            return id1;
        }

        public String getId2() {
            return id2;
        }

        public boolean isTest() {
            return test;
        }

        public boolean isUseOK() {
            return useOK;
        }
    }

    /**
     * Google Pay settings. productIDs and subIDs are null, not empty arrays, when their keys are
     * absent.
     */
    public static class GooglePayModel {
        private boolean useful;
        private String eventToken;
        private String[] productIDs;
        private String[] subIDs;

        public boolean isUseful() {
            return useful;
        }

        public String getEventToken() {
            return eventToken;
        }

        public String[] getProductIDs() {
            return productIDs;
        }

        public String[] getSubIDs() {
            return subIDs;
        }
    }

    /**
     * Three unit id strings and a debug switch; each is null or false when its key is absent.
     */
    public static class AppLovinBean {
        private boolean debug;
        private String video;
        private String inter;
        private String banner;

        public boolean isDebug() {
            return debug;
        }

        public String getVideo() {
            return video;
        }

        public String getInter() {
            return inter;
        }

        public String getBanner() {
            return banner;
        }
    }

    /**
     * AdFly key, secret and video unit; each is null when absent.
     */
    public static class ADFly {
        private String appKey;
        private String appSecret;
        private String video;

        public String getAppKey() {
            return appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public String getVideo() {
            return video;
        }
    }
}
