/*
 * Tracks whether the screen is off and whether the app has no started activities, for other code
 * to read through the single shared instance. register wires a screen on/off broadcast receiver
 * and an activity lifecycle callback, and together they write the two flags. Until register is
 * called, both flags stay false.
 */
package com.alibaba.health.pedometer.core.permission;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * 判断设备的状态 前后台及亮灭屏状态
 * <p>
 * 1. 后台：用户权限不同步
 */
public class DeviceStateManager {

    private boolean screenOff;
    private boolean background;

    public void register(Application application) {
        // The receiver is registered on the application context, so it is not tied to any one
        // activity.
        registerScreenReceiver(application.getApplicationContext());
        registerLifecycleCallbacks(application);
    }

    public static DeviceStateManager get() {
        return SingletonHandler.instance;
    }

    private void registerScreenReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                    screenOff = false;
                } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                    screenOff = true;
                }
            }
        }, intentFilter);
    }

    private void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleWrapper() {

            // Counts activities between onActivityStarted and onActivityStopped, and the app is
            // treated as background only when the count drops back to 0. Example: starting A (1),
            // starting B (2) and stopping A (1) keep background false, and stopping B (0) sets it
            // true.
            private int activityCount = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the 0 to 1 transition clears background, so later starts leave it
                // unchanged.
                if (activityCount == 0) {
                    background = false;
                }
                ++activityCount;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                --activityCount;

                if (activityCount != 0) {
                    return;
                }
                background = true;
            }
        });
    }

    public boolean isScreenOff() {
        return screenOff;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean add() {
        return background;
    }

    private static class SingletonHandler {
        /**
         * Created on first access to the holder class, which the JVM initialises once, so get
         * always returns the same instance.
         */
        private final static DeviceStateManager instance = new DeviceStateManager();
    }
}
