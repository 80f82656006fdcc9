// Stand-in for the web container SDK's core config holder (written by mtop-so for WebCoreManager,
// members it calls only): a() is the shared instance, v() says whether the web core is ready; the
// stand-in's core is the platform WebView, which is always there.
package android.taobao.windvane.config;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public boolean v() {
        return true;
    }
}
