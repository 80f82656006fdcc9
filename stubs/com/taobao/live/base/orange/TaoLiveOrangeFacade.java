// Stand-in for the live base library's config facade: reads the orange config stand-in (values are
// set there with updateConfig) and parses the value, or the default when it is missing or bad.
package com.taobao.live.base.orange;

import com.taobao.orange.OrangeConfig;

public class TaoLiveOrangeFacade {

    public static boolean getBooleanConfig(String namespace, String key, String defVal) {
        String value = OrangeConfig.getInstance().getConfig(namespace, key, defVal);
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.parseBoolean(value);
        }
        return Boolean.parseBoolean(defVal);
    }

    public static int getIntegerConfig(String namespace, String key, String defVal) {
        String value = OrangeConfig.getInstance().getConfig(namespace, key, defVal);
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return Integer.parseInt(defVal);
        }
    }
}
