/*
 * Hosts one custom web view inside a fragment and defers work until that view exists. loadUrl may
 * arrive before onInitializedView, so the address is kept in mUrl and loaded once the web view is
 * built. A refresh request from outside only sets a flag, which onVisibleToUser consumes by
 * refreshing the page the next time the fragment is shown.
 */
package com.brilevan.treasure.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilevan.treasure.R;
import com.brilevan.treasure.base.app.BaseFragment;
import com.brilevan.treasure.ui.widget.webview.DtWebView;
import com.brilevan.treasure.ui.widget.webview.DtWebViewConfig;

import app.boot.AppContext;
import app.boot.AppLog;
import app.boot.DeviceInfo;
import app.boot.WindVaneFacade;

public class WebViewFragment extends BaseFragment {

    private static final String TAG = "WebViewFragment";

    private DtWebView mWebView;
    private String mUrl;
    private boolean mNeedRefreshWebView = false;

    static {
        // This runs once when the class is first loaded, before any instance builds its web view.
        WindVaneFacade.init4(AppContext.getInstance().getApplication());
    }

    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();
        AppLog.logInfo(TAG, "onVisibleToUser: mNeedRefreshWebView = " + mNeedRefreshWebView + ", mUrl = " + mUrl + ", this = " + this);
        // The flag is cleared even when no address is known, so a pending refresh is dropped
        // rather than kept.
        if (mNeedRefreshWebView == true) {
            if (!TextUtils.isEmpty(mUrl)) {
                refresh();
            }
            mNeedRefreshWebView = false;
        }
    }

    @Override
    protected void onInitializedView(View view, @Nullable Bundle savedInstanceState) {
        mWebView = new DtWebView(getContext());

        View marginPlaceholder = mView.findViewById(R.id.webview_margin_placeholder);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) marginPlaceholder.getLayoutParams();
        // This pushes the web content below the status bar by the status bar's measured height.
        layoutParams.topMargin = DeviceInfo.getStatusBarHeight(getContext());
        AppLog.logInfo(TAG,  "onInitializedView: topMargin = " + layoutParams.topMargin);
        marginPlaceholder.setLayoutParams(layoutParams);

        ViewGroup webviewContainer = mView.findViewById(R.id.webview_container);
        webviewContainer.addView(mWebView);
        DtWebViewConfig webViewConfig = new DtWebViewConfig();

        webViewConfig.setPageListener(new DtWebView.PageListener() {
            @Override
            public void onPageFinished(String url, long loadedTime) {
                AppLog.logInfo(TAG, "onPageFinished: url = " + url + ", loadedTime = " + loadedTime);
            }

            @Override
            public void onPageError(String url, int errorCode) {
                AppLog.logInfo(TAG, "onLoadError: url = " + url + ", errorCode = " + errorCode);
            }

            @Override
            public boolean shouldOverrideUrl(String url) {
                AppLog.logInfo(TAG, "onUrlLoading: url = " + url);
                // It logs and returns false for every url.
                return false;
            }
        });
        mWebView.config(webViewConfig);
        // This loads an address that arrived through loadUrl before the view existed.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dt_home_layout_fragment_webview;
    }

    public void loadUrl(String url) {
        AppLog.logInfo(TAG, "loadUrl: url = " + url);
        // The address is stored before the empty check, so an empty value clears it and later
        // refreshes are skipped.
        mUrl = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Before onInitializedView the web view is null, and the address then waits in mUrl.
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    public void refresh() {
        AppLog.logInfo(TAG, "refresh: mUrl = " + mUrl);
        // Before the view is built this does nothing, and the refresh is lost.
        if (mWebView != null) {
            mWebView.refresh();
        }
    }

    public void reload() {
        AppLog.logInfo(TAG, "reload: mUrl = " + mUrl);
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * This only records the request; the refresh itself happens in onVisibleToUser.
     */
    public void setNeedRefreshWebView(boolean needRefreshWebView) {
        if (AppLog.debugEnabled) {
            AppLog.logDebug(TAG, "setNeedRefreshWebView: needRefreshWebView = " + needRefreshWebView + ", this = " + this);
        }
        mNeedRefreshWebView = needRefreshWebView;
    }
}
