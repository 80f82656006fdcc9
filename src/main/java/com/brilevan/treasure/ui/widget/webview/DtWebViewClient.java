/*
 * WebViewClient that reports page outcomes to an optional PageListener. onPageStarted stamps a
 * start time and clears a failure flag; a main-frame HTTP error or any load error sets that flag
 * and reports the error, and onPageFinished reports elapsed time only when no failure occurred
 * since the start. URL navigation asks the listener first and falls back to the WindVane base
 * handling.
 */
package com.brilevan.treasure.ui.widget.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;

import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;

import app.boot.AppLog;

/**
 * @title 定制 WebViewClient
 */
public class DtWebViewClient extends WVUCWebViewClient {

    private DtWebView.PageListener pageListener;
    /**
     * Taken from elapsedRealtime at page start, which is monotonic, so wall-clock changes don't
     * distort durations.
     */
    private long loadStartTime;
    /**
     * Reset at each page start, so one failure suppresses only the finish report of that load.
     */
    private boolean loadFailed = false;

    public DtWebViewClient(Context context) {
        super(context);
    }

    public DtWebViewClient(Context context, DtWebView.PageListener listener) {
        super(context);
        this.pageListener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!loadFailed && pageListener != null) {
            // Example: started at 10000 ms and finished at 10750 ms reports 750.
            long elapsed = SystemClock.elapsedRealtime() - loadStartTime;
            pageListener.onPageFinished(url, elapsed);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loadFailed = false;
        loadStartTime = SystemClock.elapsedRealtime();
        super.onPageStarted(view, url, favicon);
    }

    /**
     * 对于 HTTP 错误（HTTP 状态码 >= 400）
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        //只处理主 url 地址(request.isForMainFrame())
        if (request.isForMainFrame()) {
            // Sub-resource HTTP errors leave the flag untouched, so the page can still report
            // finished.
            loadFailed = true;
            if (pageListener != null) {
                pageListener.onPageError(request.getUrl().toString(), errorResponse.getStatusCode());
            }
            if (AppLog.debugEnabled) {
                AppLog.logDebug("DtWebViewClient", "onReceivedHttpError: code = "
                        + errorResponse.getStatusCode());
            }
        }
    }

    /**
     * 当链接请求超时、dns解析错误等会回调
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // There is no frame check on this path, so any reported error marks the load failed.
        loadFailed = true;
        if (pageListener != null) {
            pageListener.onPageError(failingUrl, errorCode);
        }
        if (AppLog.debugEnabled) {
            AppLog.logDebug("DtWebViewClient", "onReceivedError: code = " + errorCode);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (AppLog.debugEnabled) {
            AppLog.logDebug("DtWebViewClient", "shouldOverrideUrlLoading: url = " + url);
        }

        // The listener is asked first: true means it took the URL and the base class is never
        // consulted.
        if (pageListener != null && pageListener.shouldOverrideUrl(url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
