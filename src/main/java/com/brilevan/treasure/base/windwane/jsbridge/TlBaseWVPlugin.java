/*
 * Base for H5 plugins that wraps each executeSafe call. When recording is on, it sends a custom
 * tracking hit with the plugin name, action and params, then delegates to execute. Any Throwable
 * from either step is logged and turned into false. Subclasses supply the plugin name used in the
 * hit.
 */
package com.brilevan.treasure.base.windwane.jsbridge;

import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.c;

import com.taobao.orange.OrangeConfig;

import java.util.HashMap;
import java.util.Map;

import app.boot.AppLog;
import app.boot.UtTracker;

/**
 * H5插件基类，统一记录插件调用并捕获执行异常
 */
public abstract class TlBaseWVPlugin extends c {

    private static final String TAG = "BaseTlWVPlugin";

    private static final String CONFIG_KEY_RECORD_JS_API_CALL = "TLRecordJsApiCall";
    private static final String UT_ARG1_WV_PLUGIN_CALLED = "TL_WV_PLUGIN_CALLED";
    private static final String UT_ARGS_PARAMS = "params";
    private static final String WINDWANE_CONFIG = "android_windvane_config";

    /**
     * Read once when the class loads, so a configuration change takes effect only in a new
     * process.
     */
    private static boolean sRecordApiCall = shouldRecordApiCall();

    private static boolean shouldRecordApiCall() {
        String config = OrangeConfig.getInstance().getConfig(WINDWANE_CONFIG, CONFIG_KEY_RECORD_JS_API_CALL, "true");
        // Only the exact value "true", which is also the fallback passed in, enables recording;
        // values such as "TRUE" or "1" disable it.
        return "true".equals(config);
    }

    @Override
    public boolean executeSafe(String action, String params, WVCallBackContext wvCallBackContext) {
        try {
            if (sRecordApiCall) {
                recordPluginCalled(action, params);
            }
            return execute(action, params, wvCallBackContext);
        } catch (Throwable t) {
            // Logged with its stack trace. Returning false lets the bridge answer the page.
            AppLog.logError(TAG, t.getMessage(), t);
            return false;
        }
    }

    private void recordPluginCalled(String action, String params) {
        Map<String, String> args = new HashMap<>();
        args.put(UT_ARGS_PARAMS, params);
        UtTracker.sendCustomHit(TAG, UT_ARG1_WV_PLUGIN_CALLED, getPluginName(), action, args);
    }

    /**
     * 插件名称
     */
    protected abstract String getPluginName();

}
