/*
 * Web view wrapper that applies one fixed set of WebSettings plus options from a DtWebViewConfig,
 * and tears itself down on request. config must run before loading for the listeners to be wired:
 * it installs a new DtWebViewClient and DtWebChromeClient carrying the config's page and title
 * listeners, replacing any clients set earlier. destroy detaches the view from a given parent
 * before clearing children and destroying the core.
 */
package com.brilevan.treasure.ui.widget.webview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.uc.webview.export.WebSettings;

import app.boot.AppLog;
import app.boot.DeviceInfo;

/**
 * @title 定制 WVUCWebView
 */
public class DtWebView extends WVUCWebView {
    private static final String TAG = "DtWebView";

    public DtWebView(Context context) {
        super(context);
    }

    public DtWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void config(@NonNull DtWebViewConfig config) {
        configSettings(config);
    }

    @Override
    public void loadUrl(@NonNull String url) {
        // Logging follows the load request; the URL is passed through unchanged.
        super.loadUrl(url);
        if (AppLog.debugEnabled) {
            AppLog.logDebug(TAG, "loadUrl: url = " + url);
        }
    }

    public void destroy(ViewGroup viewGroup) {
        if (AppLog.debugEnabled) {
            AppLog.logDebug(TAG, "destroy: parent = " + viewGroup);
        }

        // A null parent skips detaching, for a view never added or already removed.
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
        removeAllViews();
        coreDestroy();
    }

    private void configSettings(@NonNull DtWebViewConfig config) {
        WebSettings settings = getSettings();

        // A failure enabling JavaScript is logged and setup carries on with the remaining
        // settings.
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            AppLog.logError(TAG, "configSettings: failed with exception.", e);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 2: compatibility mode, passive mixed content only (no scripts over http)
            settings.setMixedContentMode(2);
        }
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        setEnabled(true);
        settings.setSavePassword(false);
        settings.setNeedInitialFocus(true);
        settings.setDisplayZoomControls(false);
        // 将屏幕分辨率添加到 user agent 中
        int width = DeviceInfo.getScreenWidth(context);
        int height = DeviceInfo.getScreenHeight(context);
        // Appends a leading space and the screen size, so a 1080 by 1920 screen adds " 1080X1920"
        // to the existing agent string.
        String envStr = String.format(" %dX%d", width, height);
        settings.setUserAgentString(settings.getUserAgentString() + envStr);

        // One config flag drives the scroll container and both scroll bars together.
        setScrollContainer(config.isScrollBarsEnabled());
        setVerticalScrollBarEnabled(config.isScrollBarsEnabled());
        setHorizontalScrollBarEnabled(config.isScrollBarsEnabled());

        // Clients are replaced on each config call, so only the last config's listeners receive
        // callbacks.
        configClient(config.getPageListener(), config.getTitleListener());
    }

    private void configClient(PageListener pageListener, TitleListener titleListener) {
        setWebViewClient(new DtWebViewClient(getContext(), pageListener));
        setWebChromeClient(new DtWebChromeClient(getContext(), titleListener));
    }

    public interface PageListener {

        /**
         * errorCode holds either a WebView error code or an HTTP status, depending on which client
         * callback reported it.
         */
        void onPageError(String url, int errorCode);

        /**
         * duration is milliseconds since the page started, measured with elapsedRealtime.
         */
        void onPageFinished(String url, long duration);

        /**
         * Returning true stops the web view from loading the URL itself.
         */
        boolean shouldOverrideUrl(String url);
    }

    public interface TitleListener {

        void onTitleReceived(String title);
    }
}
