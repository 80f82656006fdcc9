// Stand-in for the web container's short-named plugin registration: hands on to WVPluginManager.
package android.taobao.windvane.jsbridge;

public class l {

    /** Registers a plugin class under name; the third argument is not used by this stand-in. */
    public static void a(String name, Class<? extends WVApiPlugin> pluginClass, boolean unused) {
        WVPluginManager.registerPlugin(name, pluginClass);
    }
}
