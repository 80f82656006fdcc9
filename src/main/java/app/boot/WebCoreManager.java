/*
 * Holds process-wide web core state in one lazily created instance: a flag enabling X5 use, a
 * forced-ready override and a callback reference. Readiness is the override or a check on the
 * windvane config object.
 */
package app.boot;

import com.uc.webview.export.WebView;

public class WebCoreManager {

    public static final String TAG = "an";
    public static final int DOWNLOAD = 0;
    public static final int INNER_ASSET = 2;
    public static final int INNER_LIB = 1;

    private static WebCoreManager instance;
    private Callback2 callback;
    private boolean forceReady = false;

    private boolean x5Enabled = false;

    /**
     * Creates the single instance on first call, taking the class lock only while it is still
     * null.
     */
    public static WebCoreManager getInstance() {
        if (instance == null) {
            synchronized (WebCoreManager.class) {
                if (instance == null) {
                    instance = new WebCoreManager();
                }
            }
        }
        return instance;
    }

    // True only when enabled and the WebView reports core type 3
    public boolean isX5CoreActive() {
        return x5Enabled && WebView.getCoreType() == 3;
    }

    public void setX5Enabled(boolean x5Enabled) {
        this.x5Enabled = x5Enabled;
    }

    public boolean isReady() {
        // Nothing in this class sets forceReady to true, so readiness normally comes from the
        // config check.
        return forceReady || android.taobao.windvane.config.a_2.a().v();
    }

    public Callback2 getCallback() {
        return callback;
    }

    public interface Callback2 {

    }

}
