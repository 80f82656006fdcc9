package com.alibaba.health.pedometer.core.proxy;

/**
 * Remote switches of the step counter. Both methods return def when the key is unset.
 */
public interface ConfigCenter extends Proxy {

    String getConfig(String key, String def);

    String getConfigWithCache(String key, String def);
}
