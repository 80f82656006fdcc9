// Stand-in for the web container's JS bridge callback: answers the page's call by running
// window.onWindVaneResult(callbackId, ok, data) in the web view, once.
package android.taobao.windvane.jsbridge;

import android.os.Handler;
import android.os.Looper;

import com.uc.webview.export.WebView;

import org.json.JSONObject;

public class WVCallBackContext {

    private final WebView webView;
    private final String callbackId;
    private boolean answered;

    public WVCallBackContext(WebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public void success() {
        success("{}");
    }

    public void success(String result) {
        answer(true, result);
    }

    public void error(String result) {
        answer(false, result);
    }

    public void success(m result) {
        answer(true, String.valueOf(result));
    }

    public void error(m result) {
        answer(false, String.valueOf(result));
    }

    synchronized void answer(boolean ok, String result) {
        if (answered) {
            return;
        }
        answered = true;
        final String script = "window.onWindVaneResult && window.onWindVaneResult("
                + JSONObject.quote(callbackId) + "," + ok + "," + JSONObject.quote(result == null ? "{}" : result) + ");";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
