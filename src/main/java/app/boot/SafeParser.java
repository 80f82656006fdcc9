/*
 * Parses numbers with a fallback: null, empty or unparseable input returns the given default
 * instead of throwing. For example, parseIntOr("12x", 5) returns 5.
 */
package app.boot;

import android.text.TextUtils;

public class SafeParser {

    public static float parseFloatOr(String value, float defVal) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Float.parseFloat(value);
            }
        } catch (Exception ignored) {
        }
        return defVal;
    }

    public static int parseIntOr(String value, int defVal) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value);
            }
        } catch (Exception ignored) {
        }
        return defVal;
    }
}
