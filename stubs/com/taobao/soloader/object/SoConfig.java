// Stand-in for the native-library loader's config source: string values by key, the handles it
// describes and the default of each synced key (configItems); the wait time it sets is not used here.
package com.taobao.soloader.object;

import com.taobao.soloader.SoHandle;

import java.util.HashMap;
import java.util.Map;

public abstract class SoConfig {

    public static class ConfigItem {
        public final String key;
        public final String defaultValue;

        public ConfigItem(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    protected final Map<String, ConfigItem> configItems = new HashMap<String, ConfigItem>();

    public SoConfig() {
        configItems.put("switch", new ConfigItem("switch", "false"));
        configItems.put("if_has_wait_time", new ConfigItem("if_has_wait_time", "100"));
    }

    public abstract String getValue(String key, String defaultValue);

    public abstract void putValue(String key, String value);

    public abstract Map<String, SoHandle> loadHandles();

    public void setWaitTime(long waitTime) {
    }
}
