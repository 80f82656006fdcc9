package app.boot;

import android.taobao.windvane.extra.uc.WVUCWebViewClient;

import com.uc.webview.export.WebView;

/**
 * The app's global web client, installed during WindVane initialization. Every web view's client
 * asks it about URL loads it does not take itself; it logs them and lets the web view load them.
 */
public class WindVaneWebClient extends WVUCWebViewClient {

    public WindVaneWebClient() {
        super(AppContext.getInstance().getContext());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLog.logInfo("WindVaneWebClient", "shouldOverrideUrlLoading: url = " + url);
        return false;
    }
}
