/*
 * Parses decimal numbers, logging at debug level and returning the caller's fallback when parsing
 * fails.
 */
package app.boot;

public class NumUtils {
    public static final int parseIntOr(String s, int or) {
        try {
            // Null, empty, non-numeric and out-of-range input all throw NumberFormatException, so
            // "12a" with a fallback of -1 gives -1.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            AppLog.logDebug("NumUtils", "parseInt exception, s = " + s);
        }
        return or;
    }

    public static final long parseLongOr(String s, long or) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            AppLog.logDebug("NumUtils", "parseLong exception, s = " + s);
        }
        return or;
    }
}
