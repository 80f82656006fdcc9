package com.tmall.wireless.disguiser.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits the query of a url ("a?x=1&y=2") into a map. Values stay URL-encoded, as callers compare
 * them with encoded text.
 */
public class URLParser {

    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        String query = start < 0 ? url : url.substring(start + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
