package com.alibaba.health.pedometer.core.proxy;

/**
 * Marks an interface the host app can supply through HealthProxy.
 */
public interface Proxy {
}
