// Stand-in for the UC web core's WebChromeClient: the callbacks WebView forwards from the system core.
package com.uc.webview.export;

public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }
}
