package application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's session: small values kept in SharedPreferences. A missing string reads as
 * "blank_string_key", which callers compare against.
 */
public class AppSession {

    private static final String PREFS = "app_session";

    private static SharedPreferences prefs() {
        return MainApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        return get(key, "blank_string_key");
    }

    public static String get(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static void put(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }
}
