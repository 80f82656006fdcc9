/*
 * Sends monitor warnings and errors to logcat under a fixed tag, joining module, id and detail
 * with colons.
 */
package app.boot;

import android.util.Log;

public class LogcatMonitor implements MonitorLogger {
    private static String TAG = "TLOG_MONITOR";
    @Override
    public void warn(String module, String id, String targetId) {
        Log.w(TAG,module +":"+ id + ":"+targetId);
    }

    @Override
    public void error(String module, String id, String error) {
        Log.e(TAG,module +":"+ id + ":"+error);
    }

    @Override
    public void error(String module, String id, Throwable t) {
        // Passing the Throwable separately lets logcat print its stack trace instead of only a
        // message.
        Log.e(TAG,module +":"+ id, t);
    }
}
