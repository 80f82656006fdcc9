// Stand-in for the app's file log SDK: lines at or above the set level go to android.util.Log;
// each error line is also counted by the monitor, when one is set.
package com.taobao.tao.log;

import android.util.Log;

public class TLog {

    public interface Monitor {
        void onError(String tag);
    }

    private static volatile int level = Log.INFO;
    private static volatile Monitor monitor;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static void setMonitor(Monitor errorMonitor) {
        monitor = errorMonitor;
    }

    public static void logd(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logi(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logw(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        Monitor m = monitor;
        if (m != null) {
            m.onError(tag);
        }
    }

    public static void loge(String tag, String msg, Throwable error) {
        loge(tag, msg + "\n" + Log.getStackTraceString(error));
    }

    public static void loge(String tag, String module, String msg) {
        loge(tag, module + ": " + msg);
    }
}
