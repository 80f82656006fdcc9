package com.tmall.wireless.disguiser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import anetwork.channel.Response;
import anetwork.channel.degrade.DegradableNetwork;
import anetwork.channel.entity.RequestImpl;
import anetwork.channel.interceptor.InterceptorManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tmall.wireless.disguiser.main.DGDataManager;
import com.tmall.wireless.disguiser.main.GlobalFlags;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * Test stand-in for the kit's server on loopback. The kit's own calls go to it through
 * DGDataManager's base URL; the https://*.example hosts written into the kit's files are sent to it
 * by a URL handler (no test reaches a named host). Closing it resets the kit's process-wide state.
 */
public class DisguiserServer implements Closeable {
    private static final String TARGET = "disguiser.test.loopback";
    private final HttpServer server;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    /** "METHOD uri\nbody" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public DisguiserServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + read(exchange.getRequestBody()));
                Object[] answer = answers.get(exchange.getRequestURI().getPath());
                byte[] body = answer == null ? new byte[0] : ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(answer == null ? 404 : (Integer) answer[0], body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        DGDataManager.setBaseUrl(base);
        System.setProperty(TARGET, base);
        redirectExampleHosts();
        resetKit();
    }

    public String url(String pathAndQuery) {
        return DGDataManager.getBaseUrl() + pathAndQuery;
    }

    public DisguiserServer answer(String path, String body) {
        return answer(path, 200, body);
    }

    public DisguiserServer answer(String path, int code, String body) {
        answers.put(path, new Object[]{code, body});
        return this;
    }

    /** Waits (running the main looper meanwhile) for a request whose text contains part. */
    public String await(String part) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String request : requests) {
                if (request.contains(part)) {
                    return request;
                }
            }
            idle(20);
        }
        throw new AssertionError("no request with " + part + " in " + requests);
    }

    /** Runs the main looper until the check holds (or 10 s pass). */
    public static boolean until(java.util.concurrent.Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.call() && System.currentTimeMillis() < end) {
            idle(20);
        }
        return check.call();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a request through the channel layer; mtop requests carry an MTOPSDK user agent. */
    public static Response send(String url, boolean mtop) {
        RequestImpl request = new RequestImpl(url);
        if (mtop) {
            request.addHeader("user-agent", "MTOPSDK/3.1");
        }
        return new DegradableNetwork(RuntimeEnvironment.getApplication()).syncSend(request, null);
    }

    @Override
    public void close() {
        server.stop(0);
        resetKit();
    }

    public static void resetKit() {
        try {
            Field list = InterceptorManager.class.getDeclaredField("INTERCEPTORS");
            list.setAccessible(true);
            ((List<?>) list.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        GlobalFlags.setNeedUpload(true);
        GlobalFlags.setDeviceId("unknown");
        GlobalFlags.setUserId("");
        GlobalFlags.setMockApiMap(new HashMap<>());
        GlobalFlags.setMockListMap(new HashMap<>());
        GlobalFlags.setMockId(null);
        GlobalFlags.setRemoteUrl("");
        GlobalFlags.setNeedHeader("");
        GlobalFlags.setNeedMockApi("");
        GlobalFlags.setAtsReplaySwitch(true);
        GlobalFlags.setAtsTaskId("");
        GlobalFlags.setEnableResourceUpload("false");
        GlobalFlags.setCurrentCaseId(null);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Once per JVM: https links to *.example hosts go to the current loopback server. */
    private static synchronized void redirectExampleHosts() {
        if (System.getProperty(TARGET + ".installed") != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                if (!"https".equals(protocol)) {
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        if (!u.getHost().endsWith(".example")) {
                            throw new IOException("tests reach no named host: " + u.getHost());
                        }
                        return new URL(System.getProperty(TARGET) + u.getFile()).openConnection();
                    }
                };
            }
        });
        System.setProperty(TARGET + ".installed", "true");
    }
}
