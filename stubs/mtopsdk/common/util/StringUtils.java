// Stand-in for the network SDK's string helper: blank checks.
package mtopsdk.common.util;

public final class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
