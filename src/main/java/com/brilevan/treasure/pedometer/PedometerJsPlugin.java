/*
 * Answers page bridge calls made to "TLPedometer": the action string picks a branch, the page's
 * params go on unparsed, and each known action answers through the callback and returns true. The
 * step and permission branches answer from listeners, so their reply can come after execute has
 * returned; the other branches answer before it returns.
 */
package com.brilevan.treasure.pedometer;

import android.app.Activity;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.health.pedometer.core.PedometerSDK;
import com.alibaba.health.pedometer.core.datasource.feature.OnStepChangedListener;
import com.alibaba.health.pedometer.core.datasource.feature.RequestPermissionListener;
import com.brilevan.treasure.base.windwane.jsbridge.TlBaseWVPlugin;

import app.boot.StepTriggerPoint;

/**
 * The page's way to the step counter and the countdown boxes.
 */
public class PedometerJsPlugin extends TlBaseWVPlugin {

    public static final String PLUGIN_NAME = "TLPedometer";

    /**
     * Registers the class, not an instance, under PLUGIN_NAME, which is the name page calls
     * address.
     */
    public static void register() {
        WVPluginManager.registerPlugin(PLUGIN_NAME, PedometerJsPlugin.class);
    }

    @Override
    public boolean execute(String action, String params, final WVCallBackContext callback) {
        if ("getStep".equals(action)) {
            // Each getStep reports "js_api" to StepTriggerPoint first, so that notice goes out
            // even if the step read never answers.
            StepTriggerPoint.getInstance().notifyEventChanged("js_api");
            // The reply is built inside the listener: 1200 steps give {"step":1200,"source":...}
            // with the listener's source, and the tag argument is dropped.
            PedometerSDK.readDailyStep(new OnStepChangedListener() {
                @Override
                public void onStepChanged(int stepNumber, String source, String tag) {
                    JSONObject result = new JSONObject();
                    result.put("step", stepNumber);
                    result.put("source", source);
                    callback.success(result.toJSONString());
                }
            });
        } else if ("requestPermission".equals(action)) {
            // A fresh PedometerManager is made per request; the cast needs the plugin's context to
            // be an Activity and throws ClassCastException otherwise.
            new PedometerManager().checkPermission((Activity) mContext, new RequestPermissionListener() {
                @Override
                public void onPermissionGranted() {
                    callback.success();
                }

                @Override
                public void onPermissionDenied() {
                    // A denial goes back as an error whose payload is an empty JSON object.
                    callback.error("{}");
                }
            });
        } else if ("setBoxTime".equals(action)) {
            TimerManager.getInstance().setBoxTime(params);
            callback.success();
        } else if ("getBoxTime".equals(action)) {
            callback.success(TimerManager.getInstance().getBoxTime(params));
        } else if ("setRecordBoxTime".equals(action)) {
            TimerRecordManager.getInstance().setBoxTime(params);
            callback.success();
        } else if ("getRecordBoxTime".equals(action)) {
            callback.success(TimerRecordManager.getInstance().getBoxTime(params));
        } else if ("setWalkBoxTime".equals(action)) {
            TimerWalkManager.getInstance().setBoxTime(params);
            callback.success();
        } else if ("getWalkBoxTime".equals(action)) {
            callback.success(TimerWalkManager.getInstance().getBoxTime(params));
        } else {
            // False leaves unknown actions unanswered here and tells the bridge that this plugin
            // did not take them.
            return false;
        }
        return true;
    }

    @Override
    protected String getPluginName() {
        return PLUGIN_NAME;
    }
}
