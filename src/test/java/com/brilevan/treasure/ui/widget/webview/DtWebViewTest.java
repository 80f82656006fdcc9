/*
 * Checks that DtWebView reports page loads and errors to its PageListener and routes bridge calls
 * to registered plugins. setUp configures a listener that records "finished" and "error" events as
 * strings and keeps the shadow of the wrapped platform WebView. The page test triggers client
 * callbacks, either through a shadowed load or by calling the WebViewClient directly. The bridge
 * test calls the "WindVane" interface by reflection and inspects the callback script, and also the
 * last analytics hit, for success, refusal, an exception, and a plugin that is not registered.
 */
package com.brilevan.treasure.ui.widget.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.brilevan.treasure.base.windwane.jsbridge.TlBaseWVPlugin;
import com.ut.mini.UTAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DtWebViewTest {

    /** A page-facing plugin as the app writes them: answers "echo", throws on "boom", refuses anything else. */
    public static class EchoPlugin extends TlBaseWVPlugin {
        @Override
        public boolean execute(String action, String params, WVCallBackContext callback) {
            if ("echo".equals(action)) {
                callback.success(params);
                return true;
            }
            if ("boom".equals(action)) {
                throw new IllegalStateException("boom");
            }
            return false;
        }

        @Override
        protected String getPluginName() {
            return "echo";
        }
    }

    private final List<String> events = new ArrayList<>();
    private DtWebView webView;
    private ShadowWebView core;

    @Before
    public void setUp() {
        webView = new DtWebView(RuntimeEnvironment.getApplication());
        webView.config(new DtWebViewConfig().setPageListener(new DtWebView.PageListener() {
            @Override
            public void onPageError(String url, int errorCode) {
                events.add("error " + url + " " + errorCode);
            }

            @Override
            public void onPageFinished(String url, long duration) {
                events.add("finished " + url);
            }

            @Override
            public boolean shouldOverrideUrl(String url) {
                // Returning false leaves URL handling to the WebView, so loads proceed normally.
                return false;
            }
        }));
        // DtWebView wraps the platform WebView as its first child; the shadow gives access to its
        // client, its bridge and the scripts it has run.
        core = shadowOf((WebView) webView.getChildAt(0));
    }

    @Test
    public void pageFinishedAndErrorReachTheListener() {
        // Makes the shadow fire the start and finish callbacks on the next loadUrl.
        core.performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("https://example.test/a.html");
        // The listener is called from tasks posted to the main looper, so they must be drained
        // before the events are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.test/a.html", core.getLastLoadedUrl());
        assertTrue(((WebView) webView.getChildAt(0)).getSettings().getJavaScriptEnabled());
        assertEquals("[finished https://example.test/a.html]", events.toString());

        // a failed load reports the error and no finish time
        core.getWebViewClient().onPageStarted((WebView) webView.getChildAt(0), "https://example.test/b.html", null);
        core.getWebViewClient().onReceivedError((WebView) webView.getChildAt(0), -2, "host lookup", "https://example.test/b.html");
        // Started, error, then finished: a load that hit an error reports only the error, not a
        // finish time.
        core.getWebViewClient().onPageFinished((WebView) webView.getChildAt(0), "https://example.test/b.html");
        assertEquals("[finished https://example.test/a.html, error https://example.test/b.html -2]", events.toString());

        // an HTTP error counts for the page itself only, not for its sub-resources
        events.clear();
        WebView view = (WebView) webView.getChildAt(0);
        // A 404 on an image sub-resource is ignored, and only the main-frame 500 below is
        // reported.
        core.getWebViewClient().onReceivedHttpError(view, request("https://example.test/c.png", false), response(404));
        core.getWebViewClient().onReceivedHttpError(view, request("https://example.test/c.html", true), response(500));
        assertEquals("[error https://example.test/c.html 500]", events.toString());
    }

    private static WebResourceResponse response(int status) {
        // An empty body, because only the status code matters to the client.
        return new WebResourceResponse("text/html", "utf-8", status, "error", Collections.<String, String>emptyMap(),
                new ByteArrayInputStream(new byte[0]));
    }

    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        // Only the URL and the main-frame flag vary; the other fields are fixed.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Drains the looper once and returns the last script run, which can be an earlier answer if
     * nothing new was sent; the tests check for their own callback id.
     */
    private String callBridge(String plugin, String action, String params, String callbackId) throws Exception {
        Object bridge = core.getJavascriptInterface("WindVane");
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class, String.class);
        call.invoke(bridge, plugin, action, params, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
        return core.getLastEvaluatedJavascript();
    }

    @Test
    public void bridgeCallReachesThePluginAndIsAnswered() throws Exception {
        // Registers the class under the name "echo" so that the bridge can look up the plugin by
        // that name.
        WVPluginManager.registerPlugin("echo", EchoPlugin.class);

        String answer = callBridge("echo", "echo", "{\"v\":1}", "cb1");
        // The answer script carries the callback id, the success flag and the params echoed back
        // as a quoted JSON string.
        assertTrue(answer, answer.contains("(\"cb1\",true,\"{\\\"v\\\":1}\")"));
        List<Map<String, String>> hits = UTAnalytics.getInstance().getDefaultTracker().getSentHits();
        // The most recent analytics hit names the plugin, so each bridge call is tracked.
        assertTrue(hits.get(hits.size() - 1).toString().contains("echo"));

        answer = callBridge("echo", "nothing", "{}", "cb2");
        // An action the plugin refuses answers with false.
        assertTrue(answer, answer.contains("(\"cb2\",false,"));

        // a plugin that throws is caught by the app's plugin base and answers false
        answer = callBridge("echo", "boom", "{}", "cb4");
        assertTrue(answer, answer.contains("(\"cb4\",false,"));

        answer = callBridge("unregistered", "echo", "{}", "cb3");
        assertTrue(answer, answer.contains("(\"cb3\",false,"));
        // A plugin that is not registered answers false with no success flag anywhere in the
        // script.
        assertFalse(answer.contains("true"));
    }
}
