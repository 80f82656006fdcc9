package app.boot;

/**
 * The monitors' trace log; lines go to the TLog through AsyncTLogger, off the calling thread.
 */
public class TraceLog {

    private static final ApmLogSink sink = new AsyncTLogger();

    public static void trace(String tag, String key, Object value) {
        sink.log(tag, key, value);
    }

    public static void trace(String tag, Object value) {
        sink.log(tag, value);
    }

    public static void log(String msg) {
        sink.log("TraceLog", msg);
    }
}
