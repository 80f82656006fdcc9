// Stand-in for the channel layer's network entry: passes the request through the interceptors added to
// InterceptorManager, in order (one that answers the callback itself and returns null ends the chain),
// then sends it over HttpURLConnection to the host its URL names, writing its headers and body. The
// response goes back through the interceptors' callbacks (a mutable header map, body chunks numbered
// from 1) and is answered with status, headers, body and statistics. A request that gets no answer
// (I/O error) is tried again up to its retry time.
package anetwork.channel.degrade;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import anet.channel.bytes.ByteArray;
import anetwork.channel.BodyEntry;
import anetwork.channel.Header;
import anetwork.channel.Request;
import anetwork.channel.Response;
import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.interceptor.Callback;
import anetwork.channel.interceptor.Interceptor;
import anetwork.channel.interceptor.InterceptorManager;
import anetwork.channel.statist.StatisticData;

public class DegradableNetwork {
    private static final int CHUNK = 16 * 1024;
    private final Context context;

    public DegradableNetwork(Context context) {
        this.context = context;
    }

    /**
     * This stub sends every request itself over HttpURLConnection and ignores requestContext,
     * unlike the library, which hands requests to its own network service.
     */
    public Response syncSend(Request request, Object requestContext) {
        StatisticData stats = new StatisticData();
        long start = System.currentTimeMillis();
        Collector collector = new Collector();
        try {
            new Chain(0, toChannelRequest(request), collector, collector, request, stats, start).proceed();
        } catch (IOException e) {
            collector.error = e;
        }
        stats.processTime = System.currentTimeMillis() - start;
        if (collector.error != null || collector.code < 0) {
            stats.resultCode = -1;
            stats.isRequestSuccess = false;
            return new Answer(-1, Collections.<String, List<String>>emptyMap(), null, stats, collector.error);
        }
        stats.resultCode = collector.code;
        stats.isRequestSuccess = true;
        stats.totalSize = collector.body.size();
        return new Answer(collector.code, collector.headers, collector.body.toByteArray(), stats, null);
    }

    private static anet.channel.request.Request toChannelRequest(Request request) throws IOException {
        anet.channel.request.Request.Builder builder = new anet.channel.request.Request.Builder()
                .setUrl(request.getUrlString()).setMethod(request.getMethod());
        for (Header header : request.getHeaders()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        BodyEntry body = request.getBodyEntry();
        if (body != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            body.writeTo(bytes);
            builder.setBody(bytes.toByteArray());
            if (body.getContentType() != null) {
                boolean typed = false;
                for (Header header : request.getHeaders()) {
                    typed |= "Content-Type".equalsIgnoreCase(header.getName());
                }
                if (!typed) {
                    builder.addHeader("Content-Type", body.getContentType());
                }
            }
        }
        return builder.build();
    }

    /** One place in the interceptor list; the place after the last one sends the request. */
    private static final class Chain implements Interceptor.Chain {
        private final int index;
        private final anet.channel.request.Request request;
        private final Callback callback;
        private final Collector sink;
        private final Request origin;
        private final StatisticData stats;
        private final long start;

        Chain(int index, anet.channel.request.Request request, Callback callback, Collector sink,
                Request origin, StatisticData stats, long start) {
            this.index = index;
            this.request = request;
            this.callback = callback;
            this.sink = sink;
            this.origin = origin;
            this.stats = stats;
            this.start = start;
        }

        @Override
        public anet.channel.request.Request request() {
            return request;
        }

        @Override
        public Callback callback() {
            return callback;
        }

        Future proceed() {
            if (index < InterceptorManager.getSize()) {
                return InterceptorManager.getInterceptor(index).intercept(this);
            }
            FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
                @Override
                public void run() {
                    sendWithRetries();
                }
            }, null);
            task.run();
            return task;
        }

        @Override
        public Future proceed(anet.channel.request.Request request, Callback callback) {
            return new Chain(index + 1, request, callback, sink, origin, stats, start).proceed();
        }

        private void sendWithRetries() {
            for (int attempt = 0; attempt <= Math.max(0, origin.getRetryTime()); attempt++) {
                stats.retryTime = attempt;
                try {
                    send();
                    return;
                } catch (IOException e) {
                    sink.error = e;
                }
            }
            callback.onFinish(new DefaultFinishEvent(-1));
        }

        private void send() throws IOException {
            URL url = new URL(request.getUrlString());
            stats.host = url.getHost();
            stats.ip_port = url.getHost() + ":" + (url.getPort() > 0 ? url.getPort() : url.getDefaultPort());
            stats.isSSL = "https".equalsIgnoreCase(url.getProtocol());
            stats.connectionType = url.getProtocol();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setRequestMethod(request.getMethod() == null ? "GET" : request.getMethod().toUpperCase());
                if (origin.getConnectTimeout() > 0) {
                    conn.setConnectTimeout(origin.getConnectTimeout());
                }
                if (origin.getReadTimeout() > 0) {
                    conn.setReadTimeout(origin.getReadTimeout());
                }
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    // The connection sets Content-Length itself from the bytes written.
                    if (!"Content-Length".equalsIgnoreCase(header.getKey())) {
                        conn.addRequestProperty(header.getKey(), header.getValue());
                    }
                }
                byte[] body = request.getBodyBytes();
                if (body != null) {
                    conn.setDoOutput(true);
                    stats.sendBeforeTime = System.currentTimeMillis() - start;
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(body);
                        stats.sendSize = body.length;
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
                stats.recDataTime = System.currentTimeMillis() - start - stats.firstDataTime;
                callback.onResponseCode(code, headers);
                int length = bytes == null ? 0 : bytes.length;
                for (int from = 0, n = 1; from < length; from += CHUNK, n++) {
                    callback.onDataReceiveSize(n, length, ByteArray.wrap(Arrays.copyOfRange(bytes, from, Math.min(length, from + CHUNK))));
                }
                callback.onFinish(new DefaultFinishEvent(code));
            } finally {
                conn.disconnect();
            }
        }
    }

    /** The end of the callback chain: keeps the first status, headers and finish it is given. */
    private static final class Collector implements Callback {
        int code = -1;
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        boolean finished;
        IOException error;

        @Override
        public synchronized void onResponseCode(int code, Map<String, List<String>> headers) {
            if (!finished) {
                this.code = code;
                this.headers = headers;
            }
        }

        @Override
        public synchronized void onDataReceiveSize(int index, int total, ByteArray data) {
            if (!finished && data != null && data.getBuffer() != null) {
                body.write(data.getBuffer(), 0, Math.min(data.getDataLength(), data.getBuffer().length));
            }
        }

        @Override
        public synchronized void onFinish(DefaultFinishEvent event) {
            if (!finished) {
                finished = true;
                if (code < 0 && event.getHttpCode() > 0) {
                    code = event.getHttpCode();
                }
                if (code > 0) {
                    error = null;
                }
            }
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
