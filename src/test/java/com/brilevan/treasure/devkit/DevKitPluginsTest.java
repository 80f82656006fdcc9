/*
 * Exercises the dev-kit bridge plugins by calling the WindVane JavaScript interface of a DtWebView
 * through reflection, the way a page script would. It reads the last evaluated script as the
 * answer. setUp attaches the app context, config center, service registry with a warm-up service
 * and WindVane before it builds the web view the tests use. Answers are checked for ",true," or
 * ",false,". Covered are device info, environment switching, stored prefs, log upload to a local
 * HTTP server on success and on a 500, the mock screens, and the config mock overlay.
 */
package com.brilevan.treasure.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brilevan.treasure.R;
import com.brilevan.treasure.base.service.ServiceContext;
import com.brilevan.treasure.devkit.orange.OrangeMockActivity;
import com.brilevan.treasure.devkit.orange.TaoLiveMockOrangeServiceProxy;
import com.brilevan.treasure.ui.widget.webview.DtWebView;
import com.brilevan.treasure.ui.widget.webview.DtWebViewConfig;
import com.sun.net.httpserver.HttpServer;
import com.taobao.orange.OrangeConfig;
import com.taobao.orange.OrangeConfigImpl;
import com.taobao.orange.aidl.IOrangeApiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.boot.AppContext;
import app.boot.AppInfo2;
import app.boot.ConfigCenter2;
import app.boot.DataStore;
import app.boot.ReflectUtils;
import app.boot.WarmUpService;
import app.boot.WarmUpServiceImpl;
import app.boot.WindVaneFacade;

@RunWith(RobolectricTestRunner.class)
public class DevKitPluginsTest {

    private Activity page;
    private ShadowWebView core;

    @Before
    public void setUp() {
        AppContext.getInstance().attach(RuntimeEnvironment.getApplication());
        ConfigCenter2.getInstance().init2(RuntimeEnvironment.getApplication());
        ServiceContext.getInstance().initWithApplication(RuntimeEnvironment.getApplication());
        ServiceContext.getInstance().registerService(WarmUpService.class.getName(), new WarmUpServiceImpl());
        WindVaneFacade.init4(RuntimeEnvironment.getApplication());
        page = Robolectric.buildActivity(Activity.class).setup().get();
        DtWebView webView = new DtWebView(page);
        webView.config(new DtWebViewConfig());
        // The real WebView is the DtWebView's first child, and its shadow records the registered
        // interfaces and the evaluated scripts.
        core = shadowOf((WebView) webView.getChildAt(0));
    }

    /** Calls the page-facing bridge as a page script would and returns the script that answered it. */
    private String call(String plugin, String action, String params) throws Exception {
        Object bridge = core.getJavascriptInterface("WindVane");
        Method method = bridge.getClass().getMethod("call", String.class, String.class, String.class, String.class);
        method.invoke(bridge, plugin, action, params, action);
        // The answer script is evaluated only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return core.getLastEvaluatedJavascript();
    }

    private static void assertAnswered(String answer, boolean ok) {
        // The flag sits between commas in the answer, for example ",true,", and the whole answer
        // is shown if the check fails.
        assertTrue(answer, answer.contains("," + ok + ","));
    }

    @Test
    public void dkeAnswersDeviceInfoEnvAndPrefs() throws Exception {
        assertAnswered(call("dke", "ci", "{}"), true);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("brand-model:"));

        int env = AppInfo2.getEnvMode();
        assertAnswered(call("cdb", "e", "{}"), true);
        // "e" toggles the mode between 0 and 1: env 0 becomes 1, and env 1 becomes 0.
        assertEquals((env + 1) % 2, AppInfo2.getEnvMode());

        assertAnswered(call("cdb", "stntwrknv", "{\"env\":\"线上\"}"), true);
        assertEquals(0, AppInfo2.getEnvMode());

        // An empty "t" stores the value as a string, while "int" stores the parsed number, so "7"
        // is read back as 7.
        assertAnswered(call("dke", "p", "{\"k\":\"name\",\"v\":\"abc\",\"t\":\"\"}"), true);
        assertAnswered(call("dke", "p", "{\"k\":\"count\",\"v\":\"7\",\"t\":\"int\"}"), true);
        assertEquals("abc", DataStore.getString("seg_dev_kit", "name"));
        assertEquals(7, DataStore.getInt("seg_dev_kit", "count", 0));

        // Any action the plugin does not know is answered with false.
        assertAnswered(call("dke", "unknown", "{}"), false);
    }

    @Test
    public void logUploadPostsToTheUploadHost() throws Exception {
        final AtomicReference<String> received = new AtomicReference<>();
        // An array so the handler lambda can read a status that the test changes between uploads.
        final int[] status = {200};
        // Port 0 lets the system pick a free port, which the config URL below reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Copies the request body until read returns 0 or -1.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            received.set(body.toString("UTF-8"));
            byte[] answer = "ok".getBytes("UTF-8");
            exchange.sendResponseHeaders(status[0], answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            // Points the log upload at the local server through the devkit config namespace.
            OrangeConfig.getInstance().updateConfig("dt_devkit_config", Collections.singletonMap("logUploadUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/upload"));
            assertAnswered(call("dke", "t", "{}"), true);
            // The result shows up only as a toast, so the test polls for it.
            waitForToast("日志上传成功");
            assertTrue(received.get(), received.get().contains("FEEDBACK"));

            // The next response is a 500, and the failure toast carries that code after a newline.
            status[0] = 500;
            assertAnswered(call("cdb", "pldtlg", "{}"), true);
            waitForToast("日志上传失败\n500");
        } finally {
            server.stop(0);
        }
    }

    /**
     * Runs up to 200 rounds of about 25 ms each, roughly five seconds. Each round idles the main
     * looper before it reads the latest toast, and on timeout it fails with the last toast text.
     */
    private static void waitForToast(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = ShadowToast.getTextOfLatestToast();
            if (text != null && text.startsWith(prefix)) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no toast " + prefix + ", last: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void devOpensMockScreensAndAnswersNoOps() throws Exception {
        assertAnswered(call("dev", "mock_request", "{}"), true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class is checked by name string only.
        assertEquals("com.brilevan.treasure.devkit.network.DisguiserTransferActivity", started.getComponent().getClassName());

        assertAnswered(call("dev", "mock_switch", "{}"), true);
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrangeMockActivity.class.getName(), started.getComponent().getClassName());

        // mock_ab just answers true; no started activity is checked for it.
        assertAnswered(call("dev", "mock_ab", "{}"), true);
        assertAnswered(call("dev", "other", "{}"), false);
    }

    @Test
    public void mockedConfigIsSeenByTheAppsConfigReads() throws Exception {
        // Polls for up to about five seconds until the config-center hook proxy exists.
        for (int i = 0; i < 200 && TaoLiveMockOrangeServiceProxy.getInstance() == null; i++) {
            Thread.sleep(25);
        }
        assertNotNull("config-center hook installed", TaoLiveMockOrangeServiceProxy.getInstance());
        // A real value in the namespace, used to show that mocking keeps it.
        OrangeConfig.getInstance().updateConfig("dt_devkit_probe", Collections.singletonMap("realKey", "real"));
        OrangeMockActivity screen = Robolectric.buildActivity(OrangeMockActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_mock_config_namespace)).setText("dt_devkit_probe");
        ((EditText) screen.findViewById(R.id.et_mock_config_key)).setText("homeUrl");
        ((EditText) screen.findViewById(R.id.et_mock_config_value)).setText("https://mock.example.test/");
        // do_mock applies the typed namespace, key and value, and query reads the value back into
        // query_result.
        screen.findViewById(R.id.do_mock).performClick();
        screen.findViewById(R.id.query).performClick();
        assertEquals("https://mock.example.test/", ((TextView) screen.findViewById(R.id.query_result)).getText().toString());
        // The app's own config read returns the mock instead of the "default" fallback.
        assertEquals("https://mock.example.test/", ConfigCenter2.getInstance().getString("dt_devkit_probe", "homeUrl", "default"));

        // the hooked service's map holds the real configs with the mocked ones over them
        Map<String, String> seen = ((IOrangeApiService) ReflectUtils.getFieldValue(OrangeConfigImpl.class, "mRemoteService",
                OrangeConfig.getInstance())).getConfigs("dt_devkit_probe");
        Map<String, String> expected = new HashMap<>();
        expected.put("realKey", "real");
        expected.put("homeUrl", "https://mock.example.test/");
        // Copying into a HashMap makes equals compare only the entries, whatever map type the
        // service returns.
        assertEquals(expected, new HashMap<>(seen));
        assertTrue(seen.containsKey("realKey"));
    }
}
