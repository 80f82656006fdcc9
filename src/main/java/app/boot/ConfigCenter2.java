/*
 * A volatile flag set by init2 gates every read. getString goes to OrangeConfig only once the flag
 * is set, and getBoolean parses what getString returns.
 */
package app.boot;

import android.app.Application;

import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;

import java.util.Map;

/**
 * The app's remote configuration, read from the config center once init2 has run. Before that,
 * and for unset keys, every read answers the caller's default.
 */
public class ConfigCenter2 {

    private static final String TAG = "ConfigCenter2";
    private static final ConfigCenter2 INSTANCE = new ConfigCenter2();

    /**
     * Volatile so a read on another thread sees init2's write without locking.
     */
    private volatile boolean initialized;

    public static ConfigCenter2 getInstance() {
        return INSTANCE;
    }

    public void init2(Application application) {
        initialized = true;
    }

    public void registerConfigListener(String[] namespaces) {
        OrangeConfig.getInstance().registerListener(namespaces, new OConfigListener() {
            @Override
            public void onConfigUpdate(String namespace, Map<String, String> args) {
                // Updates are only logged here.
                AppLog.logInfo(TAG, "config updated: " + namespace + " " + args);
            }
        }, true);
    }

    public String getString(String namespace, String key, String defVal) {
        if (!initialized) {
            return defVal;
        }
        return OrangeConfig.getInstance().getConfig(namespace, key, defVal);
    }

    public boolean getBoolean(String namespace, String key, String defVal) {
        // parseBoolean gives true only for "true" in any letter case. Any other value, including a
        // null default, gives false.
        return Boolean.parseBoolean(getString(namespace, key, defVal));
    }
}
