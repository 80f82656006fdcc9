/*
 * Static guards that throw IllegalArgumentException or NullPointerException when a check fails.
 * Messages go through String.valueOf, so a null message becomes "null".
 */
package app.boot;

import android.text.TextUtils;

/**
 * Static convenience methods for preconditions.
 */
public final class Preconditions {
    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static <T> void checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }

    public static <T> void checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
    }

    /**
     * Null and empty strings both fail, since TextUtils.isEmpty treats them alike.
     */
    public static void checkNotEmpty(String stringData) {
        if (TextUtils.isEmpty(stringData)) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkNotEmpty(String stringData, Object errorMessage) {
        if (TextUtils.isEmpty(stringData)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
