package app.boot;

/**
 * Short-named log calls of the feature code, written through AppLog.
 */
public class DebugLog {

    public static void logI(String tag, String msg) {
        AppLog.logInfo(tag, msg);
    }

    public static void logD(String tag, String msg) {
        AppLog.logDebug(tag, msg);
    }

    public static void logE(String tag, String msg, Throwable throwable) {
        AppLog.logError(tag, msg, throwable);
    }
}
