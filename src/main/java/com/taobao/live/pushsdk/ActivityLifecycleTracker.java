/*
 * Tracks activity lifecycle for the push SDK. Start and stop callbacks keep a shared
 * started-activity count in PushCounterManager and report entering the foreground. Resume and
 * pause callbacks keep PushManager's weak record of the resumed activity, which the in-app banner
 * paths depend on.
 */
package com.taobao.live.pushsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The manager field must be assigned before this is registered, because the resume and pause
 * callbacks dereference it without a null check.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    PushManager manager;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The check runs before the increment, so only a start while the count is zero reports
        // entering the foreground.
        if (PushCounterManager.getInstance().getStartedCount() == 0) {
            PushCounterManager.getInstance().onEnterForeground(activity, 0);
        }
        PushCounterManager.getInstance().increaseStartedCount();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Held weakly so the record never keeps a finished activity alive; scheduleClose then gets
        // a chance to queue the delayed in-app push.
        manager.currentActivity = new WeakReference<>(activity);
        manager.scheduleClose(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        WeakReference<Activity> ref = manager.currentActivity;
        // Clears only when the paused activity is the recorded one, so pausing some other activity
        // leaves the record intact.
        if (ref != null && ref.get() == activity) {
            manager.currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pairs with the increment in onActivityStarted; no leave-foreground call is made here.
        PushCounterManager.getInstance().decreaseStartedCount();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
