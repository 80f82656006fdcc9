// Stand-in for the network layer's request as interceptors see it: URL, method, headers (read in any
// case) and body; newBuilder() copies it so an interceptor can send an altered request on.
package anet.channel.request;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

public class Request {

    private final String url;
    private final String method;
    private final Map<String, String> headers;
    private final byte[] body;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public URL getUrl() {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(url, e);
        }
    }

    public String getUrlString() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public byte[] getBodyBytes() {
        return body;
    }

    /** Header names compare without regard to case. */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public Builder newBuilder() {
        Builder builder = new Builder().setUrl(url).setMethod(method).setBody(body);
        builder.headers.putAll(headers);
        return builder;
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private byte[] body;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method == null ? "GET" : method.toUpperCase();
            return this;
        }

        public Builder setBody(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder addHeader(String name, String value) {
            if (name != null && value != null) {
                headers.put(name, value);
            }
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
