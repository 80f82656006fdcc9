/*
 * Exercises the MTOP request pipeline. MtopChainBase runs request and response filters as separate
 * passes. MtopInterceptorChain's request filters turn an MtopContext into a signed network request
 * or stop with an error code, and its response filters handle real HTTP replies from a loopback
 * HttpServer. The helper send runs the request filters, sends the built request through the
 * anetwork call factory and stores the reply on the context for doResponse. In the round-trip
 * test, later calls reuse the same chain, factory and config and depend on the cookie and cached
 * body left by the first call.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.global.MtopConfig;
import mtopsdk.network.domain.Response;

@RunWith(RobolectricTestRunner.class)
public class MtopInterceptorChainTest {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Started only by the round-trip test; stopServer stops it after every test.
     */
    private HttpServer server;

    /** Signs the sorted wire parameters with SHA-256 over secret and text; the rest is the base's. */
    static class Signer extends BaseMtopEnvConfig {
        @Override
        public String process(ErrorResult errorResult) {
            // The error text is the code and message joined by a colon, so code -1 with message
            // "no sign" gives "-1:no sign".
            return errorResult.code + ":" + errorResult.message;
        }

        @Override
        public String getSign(String originStr, String appSecret) {
            try {
                // Hashes the secret followed by the text and writes the digest as lowercase hex,
                // two characters per byte. Any failure yields null.
                byte[] d = MessageDigest.getInstance("SHA-256").digest((appSecret + originStr).getBytes(UTF8));
                StringBuilder sb = new StringBuilder();
                for (byte b : d) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String buildSignFromParams(HashMap<String, String> params, String appKey, String appSecret) {
            // The TreeMap sorts the keys, so the signed text does not depend on HashMap order.
            // With no secret there is no sign.
            return appSecret == null ? null : getSign(new TreeMap<>(params).toString(), appSecret);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void chainBasePassesFiltersInOrderUntilOneStops() {
        List<String> seen = new ArrayList<>();
        MtopChainBase chain = new MtopChainBase();
        // The casts decide which filter list each lambda joins. Only the first response filter
        // stops.
        chain.addFilter((RequestFilter) c -> { seen.add("req1"); return MtopChainBase.CONTINUE; });
        chain.addFilter((ResponseFilter) c -> { seen.add("resp1"); return MtopChainBase.STOP; });
        chain.addFilter((RequestFilter) c -> { seen.add("req2"); return MtopChainBase.CONTINUE; });
        chain.addFilter((ResponseFilter) c -> { seen.add("resp2"); return MtopChainBase.CONTINUE; });
        MtopContext ctx = new MtopContext(new MtopConfig("t"), "a", "1.0");

        // doRequest runs only the request filters, req1 then req2, and returns true because
        // neither stops. doResponse runs resp1, whose STOP makes it return false before resp2
        // runs.
        assertTrue(chain.doRequest(ctx));
        assertFalse(chain.doResponse(ctx));
        assertEquals(Arrays.asList("req1", "req2", "resp1"), seen);
    }

    @Test
    public void requestFiltersBuildSignedRequestAndStopOnBadInput() {
        MtopConfig config = new MtopConfig("INNER");
        config.appKey = "key1";
        config.authCode = "ac";
        config.envMode = EnvModeEnum.TEST_SANDBOX;
        // Port 8 is never contacted, because this test only builds requests.
        config.hosts.put(EnvModeEnum.TEST_SANDBOX, "http://localhost:8/");
        MtopContext ctx = new MtopContext(config, "Shop.Item.Get", "1.0");
        ctx.data.put("id", "7");
        ctx.paramSource = () -> Collections.<String, Object>singletonMap("page", 2);
        Signer signer = new Signer();
        ctx.signer = signer;
        ctx.appSecret = "s3";

        assertTrue(new MtopInterceptorChain().doRequest(ctx));
        String url = ctx.networkRequest.a;
        // The URL is the sandbox host, then the lower-cased API and version as a path, then api, v
        // and data query parameters.
        assertTrue(url, url.startsWith("http://localhost:8/shop.item.get/1.0/?api=Shop.Item.Get&v=1.0&data="));
        // Values from paramSource are merged into data after the context's own data, and the
        // number 2 becomes the string "2".
        assertEquals("{\"id\":\"7\",\"page\":\"2\"}", ctx.protocolParams.get("data"));
        // The x-sign header must equal the signer's output over the sorted protocol parameters
        // with secret s3.
        assertEquals(signer.getSign(new TreeMap<>(ctx.protocolParams).toString(), "s3"), ctx.networkRequest.c.get("x-sign"));
        assertEquals("key1", ctx.networkRequest.c.get("x-appkey"));
        assertEquals("INNER", ctx.networkRequest.c.get("x-instance-id"));
        assertEquals("ac", ctx.networkRequest.m);
        assertEquals(2, ctx.networkRequest.n);

        // Without a secret the signer gives no sign; without a host nothing is built; without an API
        // the validator stops first.
        MtopContext unsigned = new MtopContext(config, "a", "1.0");
        unsigned.signer = signer;
        assertFalse(new MtopInterceptorChain().doRequest(unsigned));
        // The message comes from Signer.process with code -1 and message "no sign".
        assertEquals("SIGN_FAILED", unsigned.errorCode);
        assertEquals("-1:no sign", unsigned.errorMessage);
        // The config has no host for ONLINE, so the request filters stop with NO_HOST before any
        // network request is set.
        config.envMode = EnvModeEnum.ONLINE;
        MtopContext noHost = new MtopContext(config, "a", "1.0");
        assertFalse(new MtopInterceptorChain().doRequest(noHost));
        assertEquals("NO_HOST", noHost.errorCode);
        assertNull(noHost.networkRequest);
        // An API name of a single space counts as no API.
        MtopContext noApi = new MtopContext(config, " ", "1.0");
        assertFalse(new MtopInterceptorChain().doRequest(noApi));
        assertEquals("PARAM_INVALID", noApi.errorCode);
    }

    @Test
    public void callRoundTripPassesResponseFiltersWithCookiesRetryAndCache() throws Exception {
        AtomicInteger status = new AtomicInteger(200);
        List<String> cookies = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            // Records each request's Cookie header; String.valueOf turns a missing header into the
            // text "null".
            cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            // The body echoes the request path, so the test can see which URL the chain built.
            byte[] body = ("{\"query\":\"" + exchange.getRequestURI().getPath() + "\"}").getBytes(UTF8);
            exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            exchange.getResponseHeaders().add("x-server-rt", "12");
            // The status comes from an AtomicInteger, so the test can switch the server to 503 or
            // 401 between calls.
            exchange.sendResponseHeaders(status.get(), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        MtopConfig config = new MtopConfig("INNER");
        config.hosts.put(EnvModeEnum.ONLINE, "http://127.0.0.1:" + server.getAddress().getPort());
        MtopInterceptorChain chain = new MtopInterceptorChain();
        Call.CallFactory factory = new AnetworkCall.Factory(RuntimeEnvironment.getApplication());

        // This first reply sets the sid cookie, and its body is the one later served from the
        // cache.
        MtopContext first = send(chain, factory, new MtopContext(config, "user.get", "2.0"));
        assertTrue(chain.doResponse(first));
        assertNull(first.errorCode);
        assertEquals("/user.get/2.0/", first.responseJson.getString("query"));
        // send clears stats, so these values were filled by doResponse, including serverRT 12 from
        // the x-server-rt header.
        assertEquals(12, first.stats.serverRT);
        assertEquals("127.0.0.1", first.stats.host);
        assertTrue(first.stats.isRequestSuccess);
        assertTrue(first.stats.recvSize > 0);

        // Server errors: retried once, then answered from the cache with the first body.
        status.set(503);
        MtopContext second = new MtopContext(config, "user.get", "2.0");
        // One retry is allowed: the first 503 sets retry and doResponse returns false, telling the
        // caller to send the same context again.
        second.retryTimes = 1;
        send(chain, factory, second);
        assertFalse(chain.doResponse(second));
        assertTrue(second.retry);
        // The resend's 503 finds no retry left, so the response filters answer from the cache and
        // report success.
        send(chain, factory, second);
        assertTrue(chain.doResponse(second));
        assertFalse(second.retry);
        assertTrue(second.fromCache);
        assertNull(second.errorCode);
        assertEquals("/user.get/2.0/", second.responseJson.getString("query"));
        assertEquals(1, second.stats.retryTimes);
        // The first request carried no cookie, and both 503 requests sent the sid cookie that the
        // first reply set.
        assertEquals(Arrays.asList("null", "sid=abc", "sid=abc"), cookies);
        // With no retry left and no cached copy, the server error fails the call.
        MtopContext failed = send(chain, factory, new MtopContext(config, "user.list", "2.0"));
        assertTrue(chain.doResponse(failed));
        assertEquals("HTTP_ERROR", failed.errorCode);
        assertFalse(failed.stats.isRequestSuccess);

        // A 401 maps to AUTH_FAILED and is not answered from the cache, even though user.get has a
        // cached body.
        status.set(401);
        MtopContext denied = send(chain, factory, new MtopContext(config, "user.get", "2.0"));
        assertTrue(chain.doResponse(denied));
        assertEquals("AUTH_FAILED", denied.errorCode);
        assertFalse(denied.stats.isRequestSuccess);
    }

    /** Runs the request filters and sends the request, waiting for the response callback. */
    private static MtopContext send(MtopInterceptorChain chain, Call.CallFactory factory, MtopContext ctx)
            throws InterruptedException {
        assertTrue(chain.doRequest(ctx));
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Response> answer = new AtomicReference<>();
        // The callback can run on another thread, so the reply is handed back through an
        // AtomicReference and a latch with a 10-second limit.
        factory.newCall(ctx.networkRequest).setCallback((call, response) -> {
            answer.set(response);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        ctx.response = answer.get();
        // Clearing stats means a resent context does not keep the previous attempt's stats, so
        // assertions see only what doResponse sets.
        ctx.stats = null;
        return ctx;
    }
}
