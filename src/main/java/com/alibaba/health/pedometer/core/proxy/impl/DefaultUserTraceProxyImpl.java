package com.alibaba.health.pedometer.core.proxy.impl;

import com.alibaba.health.pedometer.core.proxy.UserTraceProxy;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;

import java.util.Map;

/**
 * Sees every event and trace (besides any host proxy) and writes them to the debug log.
 */
public class DefaultUserTraceProxyImpl implements UserTraceProxy {
    private static final String TAG = "HealthPedometer#UserTrace";

    @Override
    public void onEvent(String name, Map<String, Object> pairs, int effect) {
        HealthLogger.d(TAG, "event:" + name + ",effect:" + effect + "," + String.valueOf(pairs));
    }

    @Override
    public void onTrace(Map<String, Object> stages) {
        HealthLogger.d(TAG, "trace:" + String.valueOf(stages));
    }
}
