// Stand-in for the web container's web view: the UC WebView stand-in with the JS bridge installed and
// the container's default clients set.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.util.AttributeSet;

import com.uc.webview.export.WebView;

public class WVUCWebView extends WebView {

    protected Context context;

    public WVUCWebView(Context context) {
        this(context, null);
    }

    public WVUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addJavascriptInterface(new WVJsBridge(this), WVJsBridge.NAME);
        setWebViewClient(new WVUCWebViewClient(context));
        setWebChromeClient(new WVUCWebChromeClient(context));
    }

    /** Loads the current page again (after a login change, for instance). */
    public void refresh() {
        reload();
    }

    public void coreDestroy() {
        destroy();
    }
}
