/*
 * Host-provided log output with error, debug, info and warning levels; an error may carry a cause.
 */
package com.alibaba.health.pedometer.core.proxy;

public interface Logger extends Proxy {

    void e(String tag, String msg, Throwable cause);

    void e(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);
}
