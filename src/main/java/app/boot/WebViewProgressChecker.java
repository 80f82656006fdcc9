/*
 * Checker for WebView roots that reports the page's load progress. The first reading after the URL
 * changes returns 0, so progress restarts for each new page. It is a singleton, so lastUrl is
 * shared by every WebView it checks.
 */
package app.boot;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

public class WebViewProgressChecker extends ProgressVisibilityChecker {

    public static final WebViewProgressChecker INSTANCE = new WebViewProgressChecker();

    private String lastUrl;

    private WebViewProgressChecker() {
    }

    @Override
    public boolean accepts(View view) {
        return view instanceof WebView;
    }

    @Override
    public int getProgress(View view) {
        WebView webView = (WebView) view;
        String url = webView.getUrl();
        if (!TextUtils.equals(lastUrl, url)) {
            lastUrl = url;
            return 0;
        }
        return webView.getProgress();
    }
}
