/*
 * Static logging facade that prefixes every tag with "NSlide." and builds each message from text
 * plus key/value parameters. Once enabled, every level goes to AdapterForTLog. Before that,
 * verbose, debug and info output nothing, while warn and error go to android.util.Log.
 */
package app.boot;

import android.util.Log;

import com.taobao.tlog.adapter.AdapterForTLog;

/**
 * Logging facade that forwards to TLog once it has been enabled.
 */
public class NSlideLogger {
    /**
     * Volatile so that a change made by setEnabled is seen by every logging thread.
     */
    private static volatile boolean enabled = false;

    /**
     * Enabling first checks that the TLog adapter class can be loaded. If it cannot, the exception
     * is dropped before the assignment, so the flag keeps its previous value.
     */
    public static void setEnabled(boolean flag) {
        try {
            if (flag) {
                Class.forName("com.taobao.tlog.adapter.AdapterForTLog");
            }
            enabled = flag;
        } catch (Throwable ignored) {
        }
    }

    public static void verbose(String tag, String message, Object... params) {
        if (enabled) {
            AdapterForTLog.logv(tag(tag), formatMessage(message, params));
        } else {
            // The tag and message are still built, but the result is discarded, so nothing is
            // logged at this level while disabled.
            tag(tag);
            formatMessage(message, params);
        }
    }

    public static void debug(String tag, String message, Object... params) {
        if (enabled) {
            AdapterForTLog.logd(tag(tag), formatMessage(message, params));
        } else {
            tag(tag);
            formatMessage(message, params);
        }
    }

    public static void info(String tag, String message, Object... params) {
        if (enabled) {
            AdapterForTLog.logi(tag(tag), formatMessage(message, params));
        } else {
            tag(tag);
            formatMessage(message, params);
        }
    }

    public static void warn(String tag, String message, Object... params) {
        if (enabled) {
            AdapterForTLog.logw(tag(tag), formatMessage(message, params));
        } else {
            Log.w(tag(tag), formatMessage(message, params));
        }
    }

    public static void warnWithThrowable(String tag, String message, Throwable t, Object... params) {
        if (enabled) {
            AdapterForTLog.logw(tag(tag), formatMessage(message, params), t);
        } else {
            Log.w(tag(tag), formatMessage(message, params), t);
        }
    }

    public static void error(String tag, String message, Object... params) {
        if (enabled) {
            AdapterForTLog.loge(tag(tag), formatMessage(message, params));
        } else {
            Log.e(tag(tag), formatMessage(message, params));
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable t, Object... params) {
        if (enabled) {
            AdapterForTLog.loge(tag(tag), formatMessage(message, params), t);
        } else {
            Log.e(tag(tag), formatMessage(message, params), t);
        }
    }

    private static String joinPair(Object key, Object value) {
        return (key == null ? "" : key) + ":" + (value == null ? "" : value);
    }

    private static String tag(String tag) {
        return "NSlide." + tag;
    }

    /**
     * Appends the message, then the parameters read as key/value pairs, each part preceded by one
     * space. For example ("start", "id", 7, "x") gives " start id:7 x", with the odd last
     * parameter written alone. A null key or value is written as empty, so (null, 5) becomes ":5".
     */
    private static String formatMessage(String message, Object... params) {
        if (message == null && params == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (message != null) {
            builder.append(" ").append(message);
        }
        if (params != null) {
            int i = 0;
            while (i + 1 < params.length) {
                builder.append(" ").append(joinPair(params[i], params[i + 1]));
                i += 2;
            }
            if (i == params.length - 1) {
                builder.append(" ").append(params[i]);
            }
        }
        return builder.toString();
    }
}
