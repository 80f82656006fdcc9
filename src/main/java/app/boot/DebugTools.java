package app.boot;

/**
 * Web debugging aids, set up by WindVane initialization in debuggable builds only.
 */
public class DebugTools {

    /**
     * Lets desktop developer tools attach to the app's web views.
     */
    public static void init() {
        android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        AppLog.logInfo("DebugTools", "init: web contents debugging enabled.");
    }
}
