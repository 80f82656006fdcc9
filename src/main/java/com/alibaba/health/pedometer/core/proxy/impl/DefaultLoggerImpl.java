/*
 * Forwards each Logger call unchanged to android.util.Log at the matching level, passing tag and
 * message straight through.
 */
package com.alibaba.health.pedometer.core.proxy.impl;

import android.util.Log;

import com.alibaba.health.pedometer.core.proxy.Logger;

/**
 * Logger used when the host sets none: writes to the system log.
 */
public class DefaultLoggerImpl implements Logger {

    /**
     * Only this overload hands the throwable on, so only it puts a stack trace into the system
     * log.
     */
    @Override
    public void e(String tag, String msg, Throwable cause) {
        Log.e(tag, msg, cause);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
