// Stand-in for the sign-in SDK's switches: read from the config stand-in's "login4android"
// namespace, the caller's default when unset.
package com.taobao.login4android.config;

import com.taobao.orange.OrangeConfig;

public class LoginSwitch {

    private static final String NAMESPACE = "login4android";

    public static boolean getSwitch(String key, String defValue) {
        return Boolean.parseBoolean(OrangeConfig.getInstance().getConfig(NAMESPACE, key, defValue));
    }

    public static int getSwitch(String key, int defValue) {
        try {
            return Integer.parseInt(OrangeConfig.getInstance().getConfig(NAMESPACE, key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
