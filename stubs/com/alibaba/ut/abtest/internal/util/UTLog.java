// Stand-in for the A/B SDK's log: writes to the Android log.
package com.alibaba.ut.abtest.internal.util;

import android.util.Log;

public class UTLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void severe(String tag, String msg) {
        Log.wtf(tag, msg);
    }
}
