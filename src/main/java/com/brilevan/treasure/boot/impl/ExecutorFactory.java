/*
 * Builds BootExecutor instances; the four-argument form passes a null event handler, so failed
 * tasks from those executors are only logged.
 */
package com.brilevan.treasure.boot.impl;

/**
 * Creates boot executors.
 */
public class ExecutorFactory {

    public static BootExecutor create(String name, int coreSize, int maxSize, int keepAliveSeconds) {
        return create(name, coreSize, maxSize, keepAliveSeconds, null);
    }

    public static BootExecutor create(String name, int coreSize, int maxSize, int keepAliveSeconds,
                                      BootExecutor.EventHandler handler) {
        return new BootExecutor(name, coreSize, maxSize, keepAliveSeconds, handler);
    }
}
