package com.alibaba.health.pedometer.core.proxy;

import java.util.Map;

/**
 * Receives the step counter's events and the stage maps of each finished trace.
 */
public interface UserTraceProxy extends Proxy {

    void onEvent(String name, Map<String, Object> pairs, int effect);

    void onTrace(Map<String, Object> stages);
}
