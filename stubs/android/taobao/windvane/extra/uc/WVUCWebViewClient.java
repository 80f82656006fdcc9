// Stand-in for the web container's web client: a URL load the subclass does not take is offered to
// the app's global client (webview.d).
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.taobao.windvane.webview.d;

import com.uc.webview.export.WebView;
import com.uc.webview.export.WebViewClient;

public class WVUCWebViewClient extends WebViewClient {

    protected Context mContext;

    public WVUCWebViewClient(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WVUCWebViewClient global = d.a();
        if (global != null && global != this) {
            return global.shouldOverrideUrlLoading(view, url);
        }
        return false;
    }
}
