/*
 * Registers a JS-bridge plugin named "dev" that lets a web page open developer mock screens.
 * register loads the config hook class first and then registers this class. execute matches the
 * action string and launches the request-mock or config-mock screen for two actions. It reports
 * success without further work for three other known actions and returns false for any other
 * action.
 */
package com.brilevan.treasure.devkit;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.brilevan.treasure.devkit.orange.OrangeApiServiceHooker;
import com.brilevan.treasure.devkit.orange.OrangeMockActivity;

import app.boot.RequestMock;

public class DevJsPlugin extends WVApiPlugin {
    public static void register() {
        // Loading the hooker installs the config-center hook that the config mock screen works on.
        new OrangeApiServiceHooker();
        WVPluginManager.registerPlugin("dev", DevJsPlugin.class);
    }

    /**
     * Exceptions from startActivity, such as an activity missing from the manifest, are printed
     * and swallowed so a bridge call cannot crash the page.
     */
    public static void launch(Context context, Class<?> cls) {
        try {
            Intent intent = new Intent(context, cls);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext wvCallBackContext) {
        if ("mock_request".equals(action)) {
            RequestMock.launch(mContext);
            wvCallBackContext.success();
        } else if ("mock_switch".equals(action)) {
            launch(mContext, OrangeMockActivity.class);
            wvCallBackContext.success();
        } else if ("mock_ab".equals(action)) {
            wvCallBackContext.success();
        } else if ("nav".equals(action)) {
            wvCallBackContext.success();
        } else if ("h5_debug".equals(action)) {
            wvCallBackContext.success();
        } else {
            return false;
        }
        return true;
    }
}
