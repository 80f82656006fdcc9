/*
 * Forwards log calls to the Logger registered in HealthProxy and caches it once found. When none
 * is registered, each call is silently dropped and the lookup is retried on the next call. Logging
 * therefore starts working as soon as a Logger is set.
 */
package com.alibaba.health.pedometer.core.proxy.api;

public class HealthLogger {

    private static com.alibaba.health.pedometer.core.proxy.Logger logger;

    private static com.alibaba.health.pedometer.core.proxy.Logger getLogger() {
        if (logger == null) {
            logger = HealthProxy.get(com.alibaba.health.pedometer.core.proxy.Logger.class);
        }
        return logger;
    }


    public static void e(String tag, String msg, Throwable cause) {
        if (getLogger() == null) return;
        getLogger().e(tag, msg, cause);
    }

    public static void e(String tag, String msg) {
        if (getLogger() == null) return;
        getLogger().e(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (getLogger() == null) return;
        getLogger().d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (getLogger() == null) return;
        getLogger().i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (getLogger() == null) return;
        getLogger().w(tag, msg);
    }
}
