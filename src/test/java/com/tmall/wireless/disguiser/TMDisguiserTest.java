/*
 * Robolectric tests of the disguiser entry point and of the proxy and capture interceptors, run
 * against a DisguiserServer rule that serves canned answers and records each request it receives.
 * Each test registers answers with answer(), installs interceptors either through init or directly
 * on InterceptorManager, and sends a request with send(). It then checks the status and body that
 * came back and the requests the server saw. Uploads are read with await() because the test does
 * not assume they have arrived when send returns. The expiry that decides whether init adds
 * capture is written straight into the disguiser's shared preferences before each init call.
 */
package com.tmall.wireless.disguiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import anetwork.channel.Response;
import anetwork.channel.interceptor.InterceptorManager;

import com.alibaba.fastjson.JSONObject;
import com.tmall.wireless.disguiser.interceptors.CaptureInterceptor;
import com.tmall.wireless.disguiser.interceptors.MockInterceptor;
import com.tmall.wireless.disguiser.interceptors.ProxyInterceptor;
import com.tmall.wireless.disguiser.main.GlobalFlags;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TMDisguiserTest {
    @Rule
    public final DisguiserServer server = new DisguiserServer();

    /**
     * Decodes the body as UTF-8 so the assertions can compare JSON text directly.
     */
    private static String body(Response response) {
        return new String(response.getBodyBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Stores the expiry in epoch seconds: current millis divided by 1000, plus the offset. So
     * expireIn(-10) lies ten seconds in the past and expireIn(3600) one hour ahead. commit()
     * writes synchronously, so the init that follows reads the new value.
     */
    private void expireIn(long seconds) {
        server.app.getSharedPreferences("com.tmall.wireless_disguiser_preference", Context.MODE_PRIVATE).edit()
                .putLong("key_disguiser_expireTime", System.currentTimeMillis() / 1000 + seconds).commit();
    }

    /** init installs mock and proxy, plus capture until the stored expiry; requests pass them. */
    @Test
    public void initInstallsInterceptorsThatRequestsPass() {
        // With the expiry already passed, init installs only two interceptors, mock and proxy, and
        // no capture.
        expireIn(-10);
        TMDisguiser.init(server.app);
        assertEquals(2, InterceptorManager.getSize());
        DisguiserServer.resetKit();
        // With the expiry an hour ahead, capture is added as a third interceptor after mock and
        // proxy; the index checks below pin that order.
        expireIn(3600);
        TMDisguiser.init(server.app);
        assertEquals(MockInterceptor.class, InterceptorManager.getInterceptor(0).getClass());
        assertEquals(ProxyInterceptor.class, InterceptorManager.getInterceptor(1).getClass());
        assertEquals(CaptureInterceptor.class, InterceptorManager.getInterceptor(2).getClass());

        // The path carries the API name and version, and the upload is expected to report the API
        // as "mtop.shop.get" taken from it.
        server.answer("/gw/mtop.shop.get/1.0/", "{\"shop\":1}");
        Response response = DisguiserServer.send(server.url("/gw/mtop.shop.get/1.0/?data=%7B%7D"), true);
        assertEquals(200, response.getStatusCode());
        assertEquals("{\"shop\":1}", body(response));
        // The capture upload is awaited because it is not assumed to be recorded yet when send
        // returns.
        String upload = server.await("/api/easymock/uploadDataV1");
        assertTrue(upload, upload.contains("\"api\":\"mtop.shop.get\"") && upload.contains("\"responseCode\":200"));
    }

    /** an API in the mock map is answered with the mock without reaching its host. */
    @Test
    public void proxyMocksMappedApisAndPassesOthers() {
        Map<String, JSONObject> mocks = new HashMap<>();
        JSONObject mock = new JSONObject();
        mock.put("mockId", "m7");
        mocks.put("mtop.shop.get", mock);
        GlobalFlags.setMockApiMap(mocks);
        InterceptorManager.addInterceptor(new ProxyInterceptor(server.app));
        server.answer("/api/easymock/getRealtimeMockData", "{\"mocked\":true}")
                .answer("/gw/mtop.shop.get/1.0/", "{\"real\":1}")
                .answer("/gw/mtop.user.get/1.0/", "{\"user\":1}");

        // The mapped API gets the realtime mock body rather than the {"real":1} registered for its
        // own path.
        Response mocked = DisguiserServer.send(server.url("/gw/mtop.shop.get/1.0/"), true);
        assertEquals(200, mocked.getStatusCode());
        assertEquals("{\"mocked\":true}", body(mocked));
        server.await("mockId=m7");
        // An API missing from the map passes through to its own path unchanged.
        assertEquals("{\"user\":1}", body(DisguiserServer.send(server.url("/gw/mtop.user.get/1.0/"), true)));
        // No recorded request mentions mtop.shop.get, which shows the mocked call never reached
        // its real path.
        for (String request : server.requests) {
            assertFalse(request, request.contains("mtop.shop.get"));
        }
    }

    /** captured requests are uploaded; an API the server then mocks gets the server's answer. */
    @Test
    public void captureUploadsAndTakesServerMock() throws Exception {
        InterceptorManager.addInterceptor(new CaptureInterceptor(server.app));
        String api = "/gw/mtop.cart.add/1.0/?data=%7B%22a%22%3A1%7D";
        // The upload answer lists mtop.cart.add under mockList, which is what moves that API onto
        // the server mock. syncMockData then supplies the status as a string, the headers as a
        // JSON string and the body.
        server.answer("/gw/mtop.cart.add/1.0/", "{\"real\":1}")
                .answer("/api/easymock/uploadDataV1", "{\"mockList\":{\"mtop.cart.add\":[\"\"]}}")
                .answer("/api/easymock/syncMockData",
                        "{\"status\":\"201\",\"responseHeader\":\"{\\\"x-mock\\\":\\\"1\\\"}\",\"mockBody\":\"{\\\"mock\\\":1}\"}");

        // The first call is still live, because the mock list is only filled once the upload has
        // been answered.
        assertEquals("{\"real\":1}", body(DisguiserServer.send(server.url(api), true)));
        String upload = server.await("/api/easymock/uploadDataV1");
        // The upload carries the method, a header containing MTOPSDK, the response code, the
        // escaped live body, and the path with its query.
        assertTrue(upload, upload.contains("\"method\":\"GET\"") && upload.contains("MTOPSDK")
                && upload.contains("\"responseCode\":200") && upload.contains("\\\"real\\\":1")
                && upload.contains("mtop.cart.add/1.0/?data="));
        // until() polls for the mock list entry, because it is filled from the upload's answer and
        // not before send returns.
        assertTrue(DisguiserServer.until(() -> GlobalFlags.getMockListMap().containsKey("mtop.cart.add")));

        // The status "201" is read as the integer 201, and the x-mock header is taken from the
        // responseHeader JSON string.
        Response mocked = DisguiserServer.send(server.url(api), true);
        assertEquals(201, mocked.getStatusCode());
        assertEquals("1", mocked.getHeaderFields().get("x-mock").get(0));
        assertEquals("{\"mock\":1}", body(mocked));
    }
}
