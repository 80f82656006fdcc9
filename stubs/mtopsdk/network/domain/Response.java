// Stand-in for the network SDK's response: status code, headers, body bytes and network stats.
package mtopsdk.network.domain;

import java.util.List;
import java.util.Map;

public class Response {
    public final Request request;
    public final int code;
    public final Map<String, List<String>> headers;
    public final byte[] body;
    public NetworkStats stats;

    public Response(Request request, int code, Map<String, List<String>> headers, byte[] body) {
        this.request = request;
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    /** First value of a header, name compared ignoring case; null when absent. */
    public String header(String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }
}
