/*
 * Treats boot as finished at the main thread's first idle moment after any activity other than the
 * splash resumes. register hooks the lifecycle callbacks once. onActivityResumed unhooks them and
 * queues a one-shot idle handler that sets ready and then calls the callback.
 */
package com.brilevan.treasure.boot;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

/**
 * Tells when the app's boot has finished: once the first activity after the splash has resumed
 * and the main thread is next idle, ready is set and the callback is told, once.
 */
public class BootListener implements Application.ActivityLifecycleCallbacks {

    private static final String SPLASH = "com.brilevan.treasure.splash.SplashActivity";

    public interface Callback {
        void onBootFinished(boolean isAccurate);
    }

    public volatile boolean ready;
    public Callback callback;

    private Application application;

    public void register(Application app) {
        // Skipped once boot is done or a registration exists, so repeated calls never add these
        // callbacks twice.
        if (ready || application != null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Splash resumes don't count; the match is on the exact class name, so a subclass of the
        // splash would count.
        if (SPLASH.equals(activity.getClass().getName())) {
            return;
        }
        // Unhooking here means only the first non-splash resume queues an idle handler.
        application.unregisterActivityLifecycleCallbacks(this);
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                ready = true;
                Callback c = callback;
                if (c != null) {
                    c.onBootFinished(true);
                }
                // Returning false drops the handler after one run, so the callback fires at most
                // once; a callback set after this has run is never called.
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
