// Stand-in for the channel layer's network entry: sends a request over HttpURLConnection to the host
// its URL names, writing its headers and body, and answers with status, headers, body and statistics.
// A request that gets no answer (I/O error) is tried again up to its retry time.
package anetwork.channel.degrade;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import anetwork.channel.BodyEntry;
import anetwork.channel.Header;
import anetwork.channel.Request;
import anetwork.channel.Response;
import anetwork.channel.statist.StatisticData;

public class DegradableNetwork {
    private final Context context;

    public DegradableNetwork(Context context) {
        this.context = context;
    }

    public Response syncSend(Request request, Object requestContext) {
        StatisticData stats = new StatisticData();
        long start = System.currentTimeMillis();
        IOException error = null;
        for (int attempt = 0; attempt <= Math.max(0, request.getRetryTime()); attempt++) {
            stats.retryTime = attempt;
            try {
                return send(request, stats, start);
            } catch (IOException e) {
                error = e;
            }
        }
        stats.resultCode = -1;
        stats.isRequestSuccess = false;
        stats.processTime = System.currentTimeMillis() - start;
        return new Answer(-1, Collections.<String, List<String>>emptyMap(), null, stats, error);
    }

    private static Response send(Request request, StatisticData stats, long start) throws IOException {
        URL url = new URL(request.getUrlString());
        stats.host = url.getHost();
        stats.ip_port = url.getHost() + ":" + (url.getPort() > 0 ? url.getPort() : url.getDefaultPort());
        stats.isSSL = "https".equalsIgnoreCase(url.getProtocol());
        stats.connectionType = url.getProtocol();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod(request.getMethod() == null ? "GET" : request.getMethod().toUpperCase());
            if (request.getConnectTimeout() > 0) {
                conn.setConnectTimeout(request.getConnectTimeout());
            }
            if (request.getReadTimeout() > 0) {
                conn.setReadTimeout(request.getReadTimeout());
            }
            for (Header header : request.getHeaders()) {
                // The connection sets Content-Length itself from the bytes written.
                if (header.getName() != null && header.getValue() != null
                        && !"Content-Length".equalsIgnoreCase(header.getName())) {
                    conn.addRequestProperty(header.getName(), header.getValue());
                }
            }
            BodyEntry body = request.getBodyEntry();
            if (body != null) {
                conn.setDoOutput(true);
                if (conn.getRequestProperty("Content-Type") == null && body.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", body.getContentType());
                }
                stats.sendBeforeTime = System.currentTimeMillis() - start;
                OutputStream out = conn.getOutputStream();
                try {
                    stats.sendSize = body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            stats.firstDataTime = System.currentTimeMillis() - start;
            byte[] bytes = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null) {
                    headers.put(e.getKey(), e.getValue());
                }
            }
            stats.resultCode = code;
            stats.isRequestSuccess = true;
            stats.totalSize = bytes == null ? 0 : bytes.length;
            stats.processTime = System.currentTimeMillis() - start;
            stats.recDataTime = stats.processTime - stats.firstDataTime;
            return new Answer(code, headers, bytes, stats, null);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static final class Answer implements Response {
        private final int code;
        private final Map<String, List<String>> headers;
        private final byte[] body;
        private final StatisticData stats;
        private final Throwable error;

        Answer(int code, Map<String, List<String>> headers, byte[] body, StatisticData stats, Throwable error) {
            this.code = code;
            this.headers = headers;
            this.body = body;
            this.stats = stats;
            this.error = error;
        }

        @Override
        public int getStatusCode() {
            return code;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return headers;
        }

        @Override
        public byte[] getBodyBytes() {
            return body;
        }

        @Override
        public StatisticData getStatisticData() {
            return stats;
        }

        @Override
        public Throwable getError() {
            return error;
        }
    }
}
