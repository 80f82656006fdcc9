// Stand-in for the web container's plugin registry: plugin name -> class; a bridge call creates the
// plugin, runs the action and answers the page false when nothing handled it.
package android.taobao.windvane.jsbridge;

import android.taobao.windvane.util.m;
import android.util.Log;

import com.uc.webview.export.WebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVPluginManager {

    private static final String TAG = "WVPluginManager";
    private static final Map<String, Class<? extends WVApiPlugin>> PLUGINS = new ConcurrentHashMap<>();

    public static void registerPlugin(String name, Class<? extends WVApiPlugin> pluginClass) {
        PLUGINS.put(name, pluginClass);
    }

    /** Runs one bridge call on the calling thread; returns whether a plugin handled it. */
    public static boolean dispatch(WebView webView, String name, String action, String params, WVCallBackContext callback) {
        boolean handled = false;
        Class<? extends WVApiPlugin> pluginClass = name == null ? null : PLUGINS.get(name);
        if (pluginClass == null) {
            m.log(Log.WARN, TAG, "no plugin registered as " + name);
        } else {
            try {
                WVApiPlugin plugin = pluginClass.newInstance();
                plugin.initialize(webView.getContext());
                handled = plugin instanceof c
                        ? ((c) plugin).executeSafe(action, params, callback)
                        : plugin.execute(action, params, callback);
            } catch (Exception e) {
                m.log(Log.ERROR, TAG, name + "." + action + " failed: " + e);
            }
            m.log(Log.DEBUG, TAG, name + "." + action + " handled = " + handled);
        }
        if (!handled) {
            callback.answer(false, null);
        }
        return handled;
    }
}
