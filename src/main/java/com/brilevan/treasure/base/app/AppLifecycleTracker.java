/*
 * Counts started activities to tell when the app as a whole moves to the foreground or background,
 * and records each resumed activity as the top activity in AppContext. It is a single shared
 * instance. Listeners added through registerAppStateListener are notified when the count goes from
 * zero to one and again when it returns to zero. SplashActivity is left out of the count, so
 * starting or stopping it triggers nothing.
 */
package com.brilevan.treasure.base.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import app.boot.AppContext;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AppLifecycleTracker instance;
    private final ArrayList<AppStateListener> listeners = new ArrayList<>();
    /**
     * Changed only from lifecycle callbacks, which Android delivers on the main thread, so the
     * count itself is not locked.
     */
    private int startedCount = 0;
    
    private AppLifecycleTracker() {}

    public static AppLifecycleTracker getInstance() {
        if (instance == null) {
            synchronized (AppLifecycleTracker.class) {
                if (instance == null) {
                    instance = new AppLifecycleTracker();
                }
            }
        }
        return instance;
    }
    
    public void registerAppStateListener(AppStateListener listener) {
        synchronized (listeners) {
            // Null and duplicate listeners are ignored, so each listener is notified once per
            // transition.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if ("SplashActivity".equals(activity.getClass().getSimpleName())) {
            return;
        }
        startedCount++;
        if (startedCount == 1) {
            synchronized (listeners) {
                // Listeners are called newest first while the list lock is held.
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onForeground(activity);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        AppContext.getInstance().setTopActivity(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if ("SplashActivity".equals(activity.getClass().getSimpleName())) {
            return;
        }
        startedCount--;
        // Clamped at zero, so a stop with no matching counted start cannot push the count negative
        // and delay the next onForeground.
        if (startedCount < 0) {
            startedCount = 0;
        }
        if (startedCount == 0) {
            synchronized (listeners) {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    listeners.get(i).onBackground(activity);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    public interface AppStateListener {
        void onForeground(Activity activity);
        void onBackground(Activity activity);
    }
    
}
