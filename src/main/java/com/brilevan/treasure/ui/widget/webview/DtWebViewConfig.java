/*
 * Mutable option holder passed to DtWebView.config, with chainable setters for the page and title
 * listeners; listeners may stay null.
 */
package com.brilevan.treasure.ui.widget.webview;

/**
 * @title DtWebView 填充配置
 */
public class DtWebViewConfig {
    /**
     * Read by DtWebView for the scroll container and both scroll bars; defaults to off.
     */
    private boolean scrollBarsEnabled = false;
    private DtWebView.PageListener pageListener;
    private DtWebView.TitleListener titleListener;

    public boolean isScrollBarsEnabled() {
        return scrollBarsEnabled;
    }

    public DtWebView.PageListener getPageListener() {
        return pageListener;
    }

    public DtWebViewConfig setPageListener(DtWebView.PageListener pageListener) {
        this.pageListener = pageListener;
        return this;
    }

    public DtWebView.TitleListener getTitleListener() {
        return titleListener;
    }

    public DtWebViewConfig setTitleListener(DtWebView.TitleListener titleListener) {
        this.titleListener = titleListener;
        return this;
    }
}
