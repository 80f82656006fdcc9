// Stand-in for the UC web core's WebResourceRequest: a view of the system core's request.
package com.uc.webview.export;

import android.net.Uri;

public class WebResourceRequest {

    private final android.webkit.WebResourceRequest request;

    public WebResourceRequest(android.webkit.WebResourceRequest request) {
        this.request = request;
    }

    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    public Uri getUrl() {
        return request.getUrl();
    }
}
