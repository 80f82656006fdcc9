package app.boot;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store split into segments, one SharedPreferences file per segment. Needs only
 * AppContext to be attached, so it works from attachBaseContext on.
 */
public class DataStore {

    private static SharedPreferences segment(String seg) {
        return AppContext.getInstance().getContext().getSharedPreferences(seg, Context.MODE_PRIVATE);
    }

    /** Returns null when the key is unset. */
    public static String getString(String seg, String key) {
        return segment(seg).getString(key, null);
    }

    public static void putString(String seg, String key, String value) {
        segment(seg).edit().putString(key, value).apply();
    }

    public static int getInt(String seg, String key, int def) {
        return segment(seg).getInt(key, def);
    }

    public static void putInt(String seg, String key, int value) {
        segment(seg).edit().putInt(key, value).apply();
    }

    public static long getLong(String seg, String key, long def) {
        return segment(seg).getLong(key, def);
    }

    public static void putLong(String seg, String key, long value) {
        segment(seg).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String seg, String key, boolean def) {
        return segment(seg).getBoolean(key, def);
    }

    public static void putBoolean(String seg, String key, boolean value) {
        segment(seg).edit().putBoolean(key, value).apply();
    }
}
