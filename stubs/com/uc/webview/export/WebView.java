// Stand-in for the UC web core's WebView: a ViewGroup that wraps a real android.webkit.WebView and
// forwards loads, settings and the two clients to it.
package com.uc.webview.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    /** The system core: no UC core is bundled here. */
    public static final int CORE_TYPE_ANDROID = 2;

    private final android.webkit.WebView coreView;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coreView = new android.webkit.WebView(context);
        settings = new WebSettings(coreView.getSettings());
        addView(coreView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Always the system core in this stub, since no UC core is bundled; UC's own WebView reports
     * whichever core it actually loaded, which can be its own.
     */
    public static int getCoreType() {
        return CORE_TYPE_ANDROID;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
        coreView.loadUrl(url);
    }

    public void reload() {
        coreView.reload();
    }

    public void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
        coreView.evaluateJavascript(script, callback);
    }

    public void addJavascriptInterface(Object object, String name) {
        coreView.addJavascriptInterface(object, name);
    }

    public void destroy() {
        coreView.destroy();
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        coreView.setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        super.setHorizontalScrollBarEnabled(enabled);
        coreView.setHorizontalScrollBarEnabled(enabled);
    }

    /** Installs the client; the system core's callbacks reach it with this view as the web view. */
    public void setWebViewClient(final WebViewClient client) {
        coreView.setWebViewClient(client == null ? null : new android.webkit.WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                    android.webkit.WebResourceResponse errorResponse) {
                client.onReceivedHttpError(WebView.this, new WebResourceRequest(request), new WebResourceResponse(errorResponse));
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        coreView.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }
        });
    }
}
