// Stand-in for the native-library loader's log: writes to logcat.
package com.taobao.soloader;

import android.util.Log;

public final class SoLog {
    private static final String TAG = "SoLoader";

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
