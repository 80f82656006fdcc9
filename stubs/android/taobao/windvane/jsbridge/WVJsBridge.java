// Stand-in for the web container's page-facing bridge object (window.WindVane): a page calls
// WindVane.call(plugin, action, params, callbackId); the call runs on the main thread.
package android.taobao.windvane.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.uc.webview.export.WebView;

public class WVJsBridge {

    public static final String NAME = "WindVane";

    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WVJsBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void call(final String plugin, final String action, final String params, final String callbackId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WVPluginManager.dispatch(webView, plugin, action, params, new WVCallBackContext(webView, callbackId));
            }
        });
    }
}
