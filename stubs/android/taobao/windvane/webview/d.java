// Stand-in for the web container SDK's global web client slot: the app's client that every web
// view's client asks about URL loads it does not handle itself.
package android.taobao.windvane.webview;

import android.taobao.windvane.extra.uc.WVUCWebViewClient;

public class d {

    private static volatile WVUCWebViewClient client;

    public static void a(WVUCWebViewClient webClient) {
        client = webClient;
    }

    public static WVUCWebViewClient a() {
        return client;
    }
}
