/*
 * Writes messages under the "GatewayAuth" tag at info or error level; String.valueOf turns a null
 * message into "null".
 */
package com.mobile.auth.gatewayauth.utils;

import android.util.Log;

/**
 * Log of the gateway helpers.
 */
public class LogUtils {

    private static final String TAG = "GatewayAuth";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
