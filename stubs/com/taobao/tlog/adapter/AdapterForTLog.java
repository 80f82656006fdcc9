// Stand-in for the TLog adapter that libraries log through: writes to the platform log at or above
// the current level (V, D, I, W, E).
package com.taobao.tlog.adapter;

import android.util.Log;

public class AdapterForTLog {

    private static final String LEVELS = "VDIWE";
    private static final String logLevel = "D";

    public static String getLogLevel() {
        return logLevel;
    }

    private static boolean on(char level) {
        return LEVELS.indexOf(level) >= LEVELS.indexOf(logLevel.charAt(0));
    }

    public static void logv(String tag, String message) {
        if (on('V')) {
            Log.v(tag, message);
        }
    }

    public static void logd(String tag, String message) {
        if (on('D')) {
            Log.d(tag, message);
        }
    }

    public static void logi(String tag, String message) {
        if (on('I')) {
            Log.i(tag, message);
        }
    }

    public static void logw(String tag, String message) {
        if (on('W')) {
            Log.w(tag, message);
        }
    }

    public static void logw(String tag, String message, Throwable t) {
        if (on('W')) {
            Log.w(tag, message, t);
        }
    }

    public static void loge(String tag, String message) {
        Log.e(tag, message);
    }

    public static void loge(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
