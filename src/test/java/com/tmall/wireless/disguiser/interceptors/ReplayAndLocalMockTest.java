/*
 * Tests replay through ATSInterceptor and local mock and fuzz answers through MockInterceptor.
 * Both interceptors are steered by values written directly into the disguiser preference file and
 * by answers registered on the DisguiserServer rule. The shop path always answers {"live":1}, so
 * any other body proves that an interceptor replaced it. Tests that write preferences clear the
 * file at the end, and the replay test restores the stored switch it turned off.
 */
package com.tmall.wireless.disguiser.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import anetwork.channel.Response;
import anetwork.channel.interceptor.InterceptorManager;

import com.tmall.wireless.disguiser.DisguiserServer;
import com.tmall.wireless.disguiser.main.GlobalFlags;
import com.tmall.wireless.disguiser.util.TMDisguiserMockUtil;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplayAndLocalMockTest {
    private static final String SHOP = "/gw/mtop.shop.get/1.0/";
    @Rule
    public final DisguiserServer server = new DisguiserServer();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // This is the preference file the interceptors read from, so the tests configure them by
        // editing it.
        prefs = server.app.getSharedPreferences("com.tmall.wireless_disguiser_preference", Context.MODE_PRIVATE);
        server.answer(SHOP, "{\"live\":1}");
    }

    private String get(String pathAndQuery) {
        return new String(DisguiserServer.send(server.url(pathAndQuery), true).getBodyBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Counts the requests sent to the replay endpoint; an unchanged count shows that replay has
     * stopped.
     */
    private long replays() {
        return server.requests.stream().filter(r -> r.contains("/api/ats/replay")).count();
    }

    /** a 200 replay answer replaces the body; 500 stops replay for the run, 505 for good. */
    @Test
    public void replayAnswersDecideTheBodyAndTheSwitches() {
        InterceptorManager.addInterceptor(new ATSInterceptor(server.app, "task-9"));
        // The recorded body arrives HTML-escaped with &quot; and is returned unescaped as
        // {"recorded":1}.
        server.answer("/api/ats/replay", "{\"status\":200,\"data\":{\"response_body\":\"{&quot;recorded&quot;:1}\"}}");
        assertEquals("{\"recorded\":1}", get(SHOP));
        String upload = server.await("/api/ats/replay");
        // The replay request carries the live body and the URL, so the live request is still made
        // before replay is asked.
        assertTrue(upload, upload.contains("\"response_body\":\"{\\\"live\\\":1}\"") && upload.contains("\"url\""));
        assertEquals("task-9", GlobalFlags.getAtsTaskId());
        // A status of 200 without data leaves the live body in place.
        server.answer("/api/ats/replay", "{\"status\":200}");
        assertEquals("{\"live\":1}", get(SHOP));

        // A 500 turns off only the in-memory switch and leaves the stored one true. The next
        // request then skips replay, so the count stays the same.
        server.answer("/api/ats/replay", "{\"status\":500}");
        assertEquals("{\"live\":1}", get(SHOP));
        assertFalse(GlobalFlags.getAtsReplaySwitch());
        assertTrue(TMDisguiserMockUtil.getAtsReplaySwitch(server.app));
        long asked = replays();
        assertEquals("{\"live\":1}", get(SHOP));
        assertEquals(asked, replays());

        // The in-memory switch is re-enabled so the 505 answer can be reached; a 505 also clears
        // the stored switch.
        GlobalFlags.setAtsReplaySwitch(true);
        server.answer("/api/ats/replay", "{\"status\":505}");
        assertEquals("{\"live\":1}", get(SHOP));
        assertFalse(TMDisguiserMockUtil.getAtsReplaySwitch(server.app));
        // Restores the stored switch to true, the value it had before this case.
        TMDisguiserMockUtil.setAtsReplaySwitch(server.app, true);
    }

    /** a selected mock configuration answers requests of its API whose parameters match. */
    @Test
    public void storedMockAnswersMatchingRequests() {
        // The selected-id set names configuration keys. Each key holds a JSON configuration with
        // the API, the parameters to match, the body, a status string and a header JSON string.
        prefs.edit().putStringSet("key_mock_configurations_selected_id", Collections.singleton("c1"))
                .putString("c1", "{\"id\":\"c1\",\"api\":\"mtop.shop.get\",\"parameters\":\"shop=7\",\"mock_body\":\"{\\\"local\\\":1}\","
                        + "\"response_status\":\"203\",\"response_header\":\"{\\\"x-local\\\":\\\"yes\\\"}\"}").commit();
        InterceptorManager.addInterceptor(new MockInterceptor(server.app));

        // The query shop=7 matches the configuration's parameters, so the status "203" is answered
        // as 203 and the header is taken from its JSON.
        Response mocked = DisguiserServer.send(server.url(SHOP + "?shop=7"), true);
        assertEquals(203, mocked.getStatusCode());
        assertEquals("yes", mocked.getHeaderFields().get("x-local").get(0));
        assertEquals("{\"local\":1}", new String(mocked.getBodyBytes(), StandardCharsets.UTF_8));
        // The query shop=8 does not match the parameters, so the request goes live.
        assertEquals("{\"live\":1}", get(SHOP + "?shop=8"));

        // Once the realtime mock endpoint answers, its body is returned ahead of the local
        // configuration for the same request.
        server.answer("/api/easymock/getRealtimeMockData", "{\"server\":1}");
        assertEquals("{\"server\":1}", get(SHOP + "?shop=7"));
        prefs.edit().clear().commit();
    }

    /** fuzz answers come from the server, globally or step by step until the steps end. */
    @Test
    public void fuzzAnswersComeFromTheServer() {
        InterceptorManager.addInterceptor(new MockInterceptor(server.app));
        server.answer("/api/fuzz/getFuzzResult", "{\"fuzz\":\"all\"}");
        prefs.edit().putBoolean("key_global_fuzz", true).commit();
        assertEquals("{\"fuzz\":\"all\"}", get(SHOP));
        assertTrue(server.await("/api/fuzz/getFuzzResult?count=10").endsWith("{\"live\":1}"));

        // Per-API fuzz: the open set holds a path fragment, and the selected configuration c2
        // supplies the id sent together with the current step.
        prefs.edit().putBoolean("key_global_fuzz", false)
                .putStringSet("key_disguiser_fuzz_open", Collections.singleton("/mtop.shop.get/"))
                .putStringSet("key_mock_configurations_selected_id", Collections.singleton("c2"))
                .putString("c2", "{\"id\":\"c2\",\"api\":\"mtop.shop.get\",\"mock_body\":\"{\\\"base\\\":1}\"}").commit();
        server.answer("/api/fuzz/getFuzzResultByIdAndStep", "{\"step\":1}");
        assertEquals("{\"step\":1}", get(SHOP));
        server.await("id=c2&step=1");
        // A step answer advances the stored step for c2 from 1 to 2.
        assertEquals(2, TMDisguiserMockUtil.getNextFuzzStep(server.app, "c2"));

        // "step is end" falls back to the configuration's mock body, turns fuzz off for the path
        // and resets the step to 1.
        server.answer("/api/fuzz/getFuzzResultByIdAndStep", "step is end");
        assertEquals("{\"base\":1}", get(SHOP));
        assertFalse(TMDisguiserMockUtil.isFuzzed(server.app, SHOP));
        assertEquals(1, TMDisguiserMockUtil.getNextFuzzStep(server.app, "c2"));
        prefs.edit().clear().commit();
    }
}
