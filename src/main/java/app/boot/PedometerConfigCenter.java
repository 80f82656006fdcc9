package app.boot;

import com.alibaba.health.pedometer.core.proxy.ConfigCenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The step counter's switches, read from the app's config namespace "dt_pedometer_config".
 * Unset keys answer the caller's default.
 */
public class PedometerConfigCenter implements ConfigCenter {

    private static final String NAMESPACE = "dt_pedometer_config";

    private final Map<String, String> cache = new ConcurrentHashMap<>();

    @Override
    public String getConfig(String key, String def) {
        return ConfigCenter2.getInstance().getString(NAMESPACE, key, def);
    }

    /**
     * The first value found for a key is kept for the life of the process.
     */
    @Override
    public String getConfigWithCache(String key, String def) {
        String value = cache.get(key);
        if (value != null) {
            return value;
        }
        value = getConfig(key, null);
        if (value == null) {
            return def;
        }
        cache.put(key, value);
        return value;
    }
}
