package com.alibaba.health.pedometer.core.proxy;

/**
 * Debug builds only: supplies a replacement for an internal interface, or null.
 */
public interface MockProxy extends Proxy {

    <T> T mock(Class<T> interfaceClass);
}
