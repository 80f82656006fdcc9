package app.boot;

import java.util.Arrays;

/**
 * Warning and error log of the expression code, written through LogUtil.
 */
public class Logger {

    public static void logWarning(String tag, Object... args) {
        LogUtil.warn(tag, Arrays.toString(args));
    }

    public static void logError(String tag, Throwable throwable, Object... args) {
        LogUtil.error(tag, Arrays.toString(args), throwable);
    }
}
