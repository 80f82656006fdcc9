// Stand-in for the network SDK's converter from protocol parameters to a network request: GET puts
// them in the query string, POST sends them as a form body.
package mtopsdk.mtop.protocol.converter.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import mtopsdk.network.domain.ParcelableRequestBodyImpl;
import mtopsdk.network.domain.Request;

public class InnerNetworkConverter {

    public Request convert(String baseUrl, String method, Map<String, String> headers, Map<String, String> params) {
        Request request = new Request();
        request.b = method == null ? "GET" : method.toUpperCase();
        if (headers != null) {
            request.c.putAll(headers);
        }
        String form = encode(params);
        if ("POST".equals(request.b)) {
            request.a = baseUrl;
            request.d = new ParcelableRequestBodyImpl("application/x-www-form-urlencoded;charset=UTF-8",
                    form.getBytes(java.nio.charset.Charset.forName("UTF-8")));
        } else {
            request.a = form.isEmpty() ? baseUrl : baseUrl + (baseUrl.contains("?") ? "&" : "?") + form;
        }
        return request;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
