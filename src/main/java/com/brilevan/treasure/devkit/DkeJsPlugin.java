/*
 * Registers one JS-bridge plugin class under both "dke" and "cdb" and then registers the "dev"
 * plugin, so a single register call wires up every developer bridge action. execute maps short
 * action names to DevKitUtils helpers and passes the page's params only to the environment and
 * developer-value setters. It calls success as soon as a helper returns, before any asynchronous
 * upload result, and returns false for unknown actions.
 */
package com.brilevan.treasure.devkit;

import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.brilevan.treasure.base.windwane.jsbridge.TlBaseWVPlugin;

public class DkeJsPlugin extends TlBaseWVPlugin {

    public static void register() {
        WVPluginManager.registerPlugin("dke", DkeJsPlugin.class);
        WVPluginManager.registerPlugin(PLUGIN_NAME, DkeJsPlugin.class);
        DevJsPlugin.register();
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        // Two names reach the same helper here, as t and pldtlg do below.
        if ("ci".equals(action) || "gtdvcnf".equals(action)) {
            DevKitUtils.showDeviceInfo(mContext);
            callback.success();
        } else if ("t".equals(action)) {
            DevKitUtils.uploadLog(mContext);
            callback.success();
        } else if ("e".equals(action)) {
            DevKitUtils.switchEnv();
            callback.success();
        } else if ("stntwrknv".equals(action)) {
            DevKitUtils.setEnvParams(params);
            callback.success();
        } else if ("p".equals(action)) {
            DevKitUtils.setDevParam(params);
            callback.success();
        } else if ("pldtlg".equals(action)) {
            DevKitUtils.uploadLog(mContext);
            callback.success();
        } else {
           return false;
        }
        return true;
    }

    public static final String PLUGIN_NAME = "cdb";

    @Override
    protected String getPluginName() {
        return PLUGIN_NAME;
    }

}
