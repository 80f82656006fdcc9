/*
 * A request filter and a response filter sharing one per-host cookie jar. doAfter parses
 * Set-Cookie headers into name-value pairs stored under the request's host, and doBefore joins
 * that host's pairs into a single Cookie header. Both are synchronized on the filter, so
 * concurrent calls never see a half-updated jar.
 */
package app.boot;

import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies that responses set, per host, and sends them back with later requests to that
 * host. A cookie set to an empty value is dropped.
 */
public class CookieFilter implements RequestFilter, ResponseFilter {
    /**
     * Insertion order is kept, so the Cookie header lists names in the order they were first set,
     * and replacing a value keeps the name's place.
     */
    private final Map<String, Map<String, String>> cookies = new LinkedHashMap<String, Map<String, String>>();

    @Override
    public synchronized String doBefore(MtopContext context) {
        Map<String, String> jar = cookies.get(hostOf(context));
        if (jar != null && !jar.isEmpty() && context.networkRequest != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : jar.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
            // put overwrites any Cookie value already in the request's headers.
            context.networkRequest.c.put("Cookie", sb.toString());
        }
        return MtopChainBase.CONTINUE;
    }

    @Override
    public synchronized String doAfter(MtopContext context) {
        if (context.response == null || context.response.headers == null) {
            return MtopChainBase.CONTINUE;
        }
        for (Map.Entry<String, List<String>> header : context.response.headers.entrySet()) {
            // Header names are matched ignoring case, since "set-cookie" and "Set-Cookie" are the
            // same header.
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey()) || header.getValue() == null) {
                continue;
            }
            String host = hostOf(context);
            Map<String, String> jar = cookies.get(host);
            if (jar == null) {
                jar = new LinkedHashMap<String, String>();
                cookies.put(host, jar);
            }
            for (String value : header.getValue()) {
                // Only the text before the first semicolon counts, so attributes are ignored. For
                // example, "sid=ab12; Path=/" stores sid as ab12.
                String pair = value.split(";", 2)[0];
                int eq = pair.indexOf('=');
                // Skips values with no '=' or an empty name, such as "=x".
                if (eq <= 0) {
                    continue;
                }
                String name = pair.substring(0, eq).trim();
                String cookieValue = pair.substring(eq + 1).trim();
                if (TextUtils.isEmpty(cookieValue)) {
                    jar.remove(name);
                } else {
                    jar.put(name, cookieValue);
                }
            }
        }
        return MtopChainBase.CONTINUE;
    }

    private static String hostOf(MtopContext context) {
        // The request URL is preferred over baseUrl. No URL gives the key "", and a URL without a
        // host gives "null" through String.valueOf.
        String url = context.networkRequest != null ? context.networkRequest.a : context.baseUrl;
        return url == null ? "" : String.valueOf(Uri.parse(url).getHost());
    }
}
