/*
 * Wraps one private SharedPreferences file, named by NAME, with static boolean and string getters
 * and setters. Each call opens the file by name through the given context, so no caller has to
 * keep a reference to it.
 */
package adjust.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's one SharedPreferences store: switch states, funnel flags, the bound wallet uuid and
 * the payout order id.
 */
public class AppPrefs {
    private static final String NAME = "adjust_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        // A key that was never written reads as false.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a get that
        // follows already sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getPref(Context context, String key) {
        // A missing key reads as the empty string, not as null.
        return getPref(context, key, "");
    }

    public static String getPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
