// Stand-in for the helper library's value codec: Base64 of the UTF-8 text, and back.
package com.nirvana.tools.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncodeUtil {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException when the text is not Base64.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
