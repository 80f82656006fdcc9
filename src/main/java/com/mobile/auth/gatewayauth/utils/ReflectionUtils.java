package com.mobile.auth.gatewayauth.utils;

import android.app.Application;

/**
 * Finds the process's Application without being handed a context.
 */
public class ReflectionUtils {

    /**
     * The Application of the current process, read from ActivityThread; null when it cannot be
     * had.
     */
    public static Application getApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }
}
