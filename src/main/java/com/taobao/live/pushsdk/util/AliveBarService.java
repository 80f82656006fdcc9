/*
 * Keeps this service in the foreground with a notification that callers must place in the static
 * foregroundNotification field before starting it or sending an action. onCreate promotes it at
 * once on Android 8.0+, onStartCommand shows, refreshes or removes the notification by intent
 * action, and onDestroy removes it. Every platform call swallows any thrown error.
 */
package com.taobao.live.pushsdk.util;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class AliveBarService extends Service {
    private static boolean serviceRunning = false;

    public static Notification foregroundNotification = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceRunning = true;
        // On Android 8.0+ a service started as a foreground service must call startForeground soon
        // after it starts, so promotion happens here when a notification is available.
        boolean isO = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O);
        if (isO && foregroundNotification != null) {
            showForeground(foregroundNotification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent; the notification is dropped
        // and no further restart is requested.
        if (intent == null) {
            hideForeground();
            return START_NOT_STICKY;
        }
        // A null action becomes "" because switching on a null String throws.
        final String action = intent.getAction() != null ? intent.getAction() : "";
        switch (action) {
            case "com.taobao.live.push.ACTION_FG_PUSH":
            case "com.taobao.live.push.ACTION_UPDATE_PUSH":
                if (foregroundNotification != null)showForeground(foregroundNotification);
                return START_STICKY;
            case "com.taobao.live.push.ACTION_HIDE_PUSH":
                hideForeground();
                stopSelfQuietly();
                return START_NOT_STICKY;
            default:
                return START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        serviceRunning = false;
        hideForeground();
        super.onDestroy();
    }

    private void showForeground(Notification notification) {
        try {
            // Reusing one fixed id replaces the same notification, so the update action refreshes
            // it in place.
            startForeground(1888, notification);
        } catch (Throwable t) {
        }
    }

    private void hideForeground() {
        try {
            stopForeground(true);
        } catch (Throwable t) {
        }
    }

    private void stopSelfQuietly() {
        try {
            stopSelf();
        } catch (Throwable t) {
        }
    }

}
