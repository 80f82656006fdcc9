// Stand-in for the web container SDK's log switch: holds the installed log sink and the level table
// (level letter -> android.util.Log priority) the sink filters by.
package android.taobao.windvane.util;

import android.taobao.windvane.util.log.ILog;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class m {

    public static Map<String, Integer> a = new HashMap<>();

    static {
        a.put("V", Log.VERBOSE);
        a.put("D", Log.DEBUG);
        a.put("I", Log.INFO);
        a.put("W", Log.WARN);
        a.put("E", Log.ERROR);
    }

    private static volatile ILog sink;
    private static volatile boolean enabled;

    public static void a(ILog log) {
        sink = log;
    }

    public static void a(boolean enable) {
        enabled = enable;
    }

    /** Writes one line through the sink when logging is on and the sink takes that priority. */
    public static void log(int priority, String tag, String message) {
        ILog log = sink;
        if (!enabled || log == null || !log.a(priority)) {
            return;
        }
        switch (priority) {
            case Log.VERBOSE:
                log.d(tag, message);
                break;
            case Log.DEBUG:
                log.a(tag, message);
                break;
            case Log.INFO:
                log.c(tag, message);
                break;
            case Log.WARN:
                log.e(tag, message);
                break;
            default:
                log.b(tag, message);
                break;
        }
    }
}
