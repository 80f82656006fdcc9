/*
 * Checks MtopRequestConverter, which turns an mtopsdk network request into an anetwork Request,
 * converts a header map to a header list and copies StatisticData into NetworkStats. It also
 * checks the env mode codes and URL building of the env config base, through the Signer from the
 * chain test. The source request's fields are set directly, and the converted request is read back
 * to see where each one went.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import anetwork.channel.Header;
import anetwork.channel.Request;
import anetwork.channel.statist.StatisticData;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.global.MtopConfig;
import mtopsdk.network.domain.NetworkStats;
import mtopsdk.network.domain.ParcelableRequestBodyImpl;

@RunWith(RobolectricTestRunner.class)
public class MtopRequestConverterTest {

    @Test
    public void carriesUrlMethodHeadersBodyAndProperties() throws Exception {
        mtopsdk.network.domain.Request origin = new mtopsdk.network.domain.Request();
        origin.a = "http://localhost/api/1.0/";
        origin.b = "post";
        origin.c.put("x-appkey", "k");
        // A header with a blank name is expected to be dropped during conversion.
        origin.c.put(" ", "dropped");
        byte[] form = "a=1&b=2".getBytes(Charset.forName("UTF-8"));
        origin.d = new ParcelableRequestBodyImpl("application/x-www-form-urlencoded", form);
        origin.e = "seq9";
        origin.i = "default-biz";
        // With j empty, the biz id falls back to the value in i; once j holds "biz", that value is
        // used instead.
        origin.j = "";
        origin.k = "k";
        // n = 1 yields an ENVIRONMENT property of "pre", while n = 7 yields none.
        origin.n = 1;
        origin.q = "trace-1";

        Request request = MtopRequestConverter.toAnetworkRequest(origin);

        assertEquals("http://localhost/api/1.0/", request.getUrlString());
        assertEquals("post", request.getMethod());
        // Content-Type and Content-Length are appended after the original headers, the length
        // being the 7 bytes of "a=1&b=2".
        assertEquals("[x-appkey: k, Content-Type: application/x-www-form-urlencoded, Content-Length: 7]",
                request.getHeaders().toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // writeTo reports how many bytes it wrote, here the whole 7-byte form.
        assertEquals(7, request.getBodyEntry().writeTo(out));
        assertEquals("a=1&b=2", out.toString("UTF-8"));
        assertEquals("seq9", request.getSeqNo());
        assertEquals("default-biz", request.getBizId());
        assertEquals("pre", request.getExtProperty("ENVIRONMENT"));
        assertEquals("trace-1", request.getExtProperty("f-traceId"));
        assertEquals("k", request.getExtProperty("APPKEY"));

        // An upper-case GET gets no body entry, even though the body is still set on the source
        // request.
        origin.b = "GET";
        origin.n = 7;
        origin.j = "biz";
        // With q null, no f-traceId property is set.
        origin.q = null;
        Request get = MtopRequestConverter.toAnetworkRequest(origin);
        assertNull(get.getBodyEntry());
        assertEquals("biz", get.getBizId());
        assertNull(get.getExtProperty("ENVIRONMENT"));
        assertNull(get.getExtProperty("f-traceId"));
        // An empty header map converts to null, not to an empty list.
        assertNull(MtopRequestConverter.toHeaderList(new HashMap<String, String>()));
    }

    @Test
    public void statsAreRenamed() {
        StatisticData data = new StatisticData();
        data.resultCode = 200;
        data.sendBeforeTime = 3;
        data.totalSize = 40;
        data.retryTime = 2;
        // The fields are renamed: sendBeforeTime becomes sendWaitTime, totalSize becomes recvSize
        // and retryTime becomes retryTimes. Null data gives null stats.
        NetworkStats stats = MtopRequestConverter.toNetworkStats(data);
        assertEquals(200, stats.resultCode);
        assertEquals(3, stats.sendWaitTime);
        assertEquals(40, stats.recvSize);
        assertEquals(2, stats.retryTimes);
        assertNull(MtopRequestConverter.toNetworkStats(null));
    }

    @Test
    public void envConfigMapsModesAndKeepsModeWithoutConfig() {
        MtopInterceptorChainTest.Signer env = new MtopInterceptorChainTest.Signer();
        // Before any config is set, the env code is 0 and the auth code is empty.
        assertEquals(0, env.getEnvModeCode());
        assertEquals("", env.getAuthCode());
        List<Integer> codes = new ArrayList<>();
        MtopConfig config = new MtopConfig("i");
        for (EnvModeEnum mode : EnvModeEnum.values()) {
            config.envMode = mode;
            env.setConfig(config);
            // Each EnvModeEnum value, taken in declaration order, maps to a code, and the last two
            // both map to 2.
            codes.add(env.getEnvModeCode());
        }
        assertEquals("[0, 1, 2, 2]", codes.toString());
        // A null config leaves the last computed code, 2, in place.
        env.setConfig(null);
        assertEquals(2, env.getEnvModeCode());
        // The base's buildUrl returns null for an empty parameter map.
        assertNull(env.buildUrl(new HashMap<String, String>(), "http://localhost/"));
    }
}
