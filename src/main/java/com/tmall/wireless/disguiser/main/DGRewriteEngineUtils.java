package com.tmall.wireless.disguiser.main;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads query parameters of a link; a missing uri, an opaque uri or an empty value gives the default.
 */
public class DGRewriteEngineUtils {

    public static String getQueryParameter(Uri uri, String paramName) {
        return getQueryParameter(uri, paramName, null);
    }

    public static String getQueryParameter(Uri uri, String paramName, String defaultValue) {
        if (uri == null || uri.isOpaque() || TextUtils.isEmpty(paramName)) {
            return defaultValue;
        }
        String value = uri.getQueryParameter(paramName);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
