package app.boot;

import android.util.Log;

/**
 * The app's log: info, warnings and errors always go to android.util.Log, debug lines only while
 * debugEnabled is set.
 */
public class AppLog {

    public static volatile boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg, Throwable throwable) {
        Log.i(tag, String.valueOf(msg), throwable);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }

    /** Logs msg with the stack of throwable, which marks where it was called from. */
    public static void formatLog(String tag, String msg, Throwable throwable) {
        Log.i(tag, msg + "\n" + Log.getStackTraceString(throwable));
    }
}
