/*
 * Holds one captured network exchange (request method, query, headers and the response body as
 * text) and turns it into display strings plus a lazily parsed JSON object. getJsonObj parses the
 * response text on first use and caches the result. getRequests builds and caches a header
 * listing. getRequestQuery splits the query at its '?'.
 */
package com.tmall.wireless.disguiser.charles.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetParameter implements Serializable {
    private JSONObject response_jsonObj;
    public String request_method;
    public String request_query;
    public StringBuffer requests;
    public Map<String, String> request_header;
    public StringBuffer response_jsonText;

    public JSONObject getJsonObj() {
        try {
            // Parsing runs only while no object is cached. If parsing throws, the field stays null
            // and the next call tries again.
            if (response_jsonObj == null && response_jsonText != null) {
                String html = response_jsonText.toString();
                int size = html.length();
                // Text before the first '{' is skipped, so "x={\"a\":1}" is parsed as "{\"a\":1}".
                // With no '{', indexOf gives -1, startPos falls back to 0 and the whole text is
                // parsed.
                int startPos = html.indexOf("{");
                if (startPos < 0 || startPos >= size) {
                    startPos = 0;
                }
                html = html.substring(startPos);
                response_jsonObj = new JSONObject(html);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response_jsonObj;
    }

    public String getRequests() {
        // A non-empty buffer already set by a caller is returned unchanged. The listing is built
        // only when the buffer is null or empty, with each header as "key : value" followed by a
        // blank line.
        if (TextUtils.isEmpty(requests)) {
            requests = new StringBuffer();
            requests.append("method : " + request_method + "\n\n");
            if (request_header != null) {
                for (Map.Entry<String, String> entry : request_header.entrySet()) {
                    final String key = entry.getKey();
                    final String val = entry.getValue();
                    requests.append(key + " : " + val + "\n\n");
                }
            }
        }
        return requests.toString();
    }

    public String getRequestQuery() {
        if (!TextUtils.isEmpty(request_query)) {
            final String[] querys = request_query.split("\\?");
            if (querys.length > 1) {
                return querys[0] + "\n\n" + querys[1];
            }
            return request_query;
        }
        return "";
    }
}
