/*
 * Thin wrappers over Android Log that put a fixed prefix before every caller's tag.
 */
package app.boot;

import android.util.Log;

public class LogUtil {

    // Info messages are not written to the log.
    public static void info(final String tag, final String msg){
        withTag(tag);
    }

    public static void error(final String tag, final String msg, final Throwable throwable){
        Log.e(withTag(tag), msg, throwable);
    }

    public static void warn(final String tag, final String msg){
        Log.w(withTag(tag), msg);
    }

    public static void errorOnly(final String tag, final String msg){
        Log.e(withTag(tag), msg);
    }

    /**
     * Shared by each logging method, so every entry from this code carries one searchable tag
     * prefix.
     */
    private static String withTag(final String tag){
        return "SecurityComp10105306: " + tag;
    }

}
