/*
 * Reports each event to the registered remote UserTraceProxy, when there is one, and always to a
 * default proxy. It may then also record the event as a stage of the current trace. traceBegin
 * opens a trace bound to the calling thread, onEvent appends to it on that thread as ConfigCenter
 * allows, and traceEnd finishes it, hands its stages to both proxies and clears it. Only one trace
 * exists at a time, held in a static field.
 */
package com.alibaba.health.pedometer.core.proxy.api;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.UserTraceProxy;
import com.alibaba.health.pedometer.core.proxy.impl.DefaultUserTraceProxyImpl;
import com.alibaba.health.pedometer.core.trigger.TriggerPointAgent;

import java.util.Map;

public class UserTraceManager {

    private static UserTrace currentTrace;
    private static UserTraceProxy remoteProxy;
    private static UserTraceProxy defaultProxy;

    private static UserTraceProxy getRemoteProxy() {
        if (remoteProxy == null) {
            // Only a found proxy is cached, so a later registration is still picked up.
            remoteProxy = HealthProxy.get(UserTraceProxy.class);
        }
        return remoteProxy;
    }

    private static UserTraceProxy getDefaultProxy() {
        if (defaultProxy == null) {
            defaultProxy = new DefaultUserTraceProxyImpl();
        }
        return defaultProxy;
    }

    /**
     * 客户端用户行为统计
     *
     * @param eventName 事件
     * @param key       参数名称
     * @param value     参数值
     */
    public static void onEvent(String eventName, String key, Object value) {
        Map<String, Object> pairs = new ArrayMap<>();
        // An empty key sends an empty map rather than a null one, with effect 1.
        if (!TextUtils.isEmpty(key)) {
            pairs.put(key, value);
        }
        onEvent(eventName, pairs, 1);
    }

    public static void onEvent(final String eventName, Map<String, Object> pairs, int effect) {
        UserTraceProxy proxy = getRemoteProxy();
        if (proxy != null) {
            proxy.onEvent(eventName, pairs, effect);
        }

        getDefaultProxy().onEvent(eventName, pairs, effect);

        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        if (configCenter == null) {
            return;
        }
        // The config value selects tracing: "false" disables it, "all" traces every event, and
        // anything else is read as a JSON array of names.
        String traceEvent = configCenter.getConfig("step_enable_step_trace", "[\"sensorChanged\",\"step_accuracy_rate\"]");
        if (TextUtils.equals(traceEvent, "false")) {
            return;
        }

        if (TextUtils.equals(traceEvent, "all")) {
            traceStage(eventName, pairs);
            return;
        }

        JSONArray traceEventJson = null;
        try {
            traceEventJson = JSON.parseArray(traceEvent);
        } catch (Exception e) {
            HealthLogger.e("HealthPedometer#UserTraceManager", "user_trace", e);
        }

        // A value that isn't a JSON array is logged and leaves this null, so nothing is traced.
        if (traceEventJson == null) {
            return;
        }

        String pointSource = TriggerPointAgent.getInstance().getPointSource();
        // Listed names exclude an event: it is skipped when its name or the current point source
        // appears in the array. With the default array, a "sensorChanged" event is not traced,
        // while other events are.
        if (traceEventJson.contains(eventName) || traceEventJson.contains(pointSource)) {
            return;
        }

        traceStage(eventName, pairs);
    }

    public static void traceBegin(String traceName) {
        // Replaces any trace already open without ending it.
        currentTrace = new UserTrace(traceName);
        currentTrace.start();
    }

    private static void traceStage(String eventName, Map<String, Object> pairs) {
        // Threads are compared by name, so an event from another thread, or one sent with no open
        // trace, is only logged.
        if (currentTrace != null && currentTrace.getCurrentThreadName().equals(Thread.currentThread().getName())) {
            currentTrace.append(eventName, pairs);
        } else {
            HealthLogger.d("HealthPedometer#UserTraceManager", "can only trace in the same thread：" + eventName);
        }
    }

    public static void traceEnd() {
        // Must follow traceBegin; with no open trace currentTrace is null and this throws
        // NullPointerException.
        currentTrace.stop();

        UserTraceProxy proxy = getRemoteProxy();
        // An empty trace is sent to neither proxy.
        if (proxy != null && !currentTrace.getStageInfo().isEmpty()) {
            proxy.onTrace(currentTrace.getStageInfo());
        }

        if (!currentTrace.getStageInfo().isEmpty()) {
            getDefaultProxy().onTrace(currentTrace.getStageInfo());
        }

        currentTrace = null;
    }
}
