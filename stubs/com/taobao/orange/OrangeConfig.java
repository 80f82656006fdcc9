// Stand-in for the config-center SDK's entry point. Values are held in memory (no server); a
// namespace is set with updateConfig, which calls the listeners registered for it.
package com.taobao.orange;

import java.util.Map;

public abstract class OrangeConfig {

    private static final OrangeConfig INSTANCE = new OrangeConfigImpl();

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    public abstract String getConfig(String namespace, String key, String defVal);

    public abstract void registerListener(String[] namespaces, OConfigListener listener, boolean append);

    public abstract void updateConfig(String namespace, Map<String, String> values);
}
