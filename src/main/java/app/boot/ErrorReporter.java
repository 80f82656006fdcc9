package app.boot;

/**
 * Reports errors the monitors catch instead of throwing.
 */
public class ErrorReporter {
    public static void report(Throwable t) {
        AppLog.logError("ErrorReporter", String.valueOf(t), t);
    }
}
