package app.boot;

/**
 * Log of the job scheduler: a format string with its arguments, written at debug level.
 */
public class JobLogger {

    public static void log(String tag, String format, Object... args) {
        AppLog.logDebug(tag, String.format(format, args));
    }
}
