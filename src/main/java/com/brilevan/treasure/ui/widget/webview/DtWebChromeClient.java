/*
 * Chrome client that logs each received page title when debug logging is on and forwards it to an
 * optional TitleListener after the WindVane base class has handled it.
 */
package com.brilevan.treasure.ui.widget.webview;

import android.content.Context;
import android.taobao.windvane.extra.uc.WVUCWebChromeClient;

import com.uc.webview.export.WebView;

import app.boot.AppLog;

/**
 * @title 定制 WebChromeClient
 */
public class DtWebChromeClient extends WVUCWebChromeClient {
    private DtWebView.TitleListener titleListener;

    public DtWebChromeClient() {
    }

    public DtWebChromeClient(Context context) {
        super(context);
    }

    public DtWebChromeClient(Context context, DtWebView.TitleListener listener) {
        super(context);
        this.titleListener = listener;
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // Base handling runs first; without a listener, as with the first two constructors, titles
        // are only logged.
        super.onReceivedTitle(webView, title);
        if (AppLog.debugEnabled) {
            AppLog.logDebug("DtWebChromeClient", "onReceivedTitle: title = " + title);
        }

        if (titleListener != null) {
            titleListener.onTitleReceived(title);
        }
    }
}
