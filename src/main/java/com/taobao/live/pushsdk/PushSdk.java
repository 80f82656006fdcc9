package com.taobao.live.pushsdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taobao.live.base.orange.TaoLiveOrangeFacade;

import java.lang.ref.WeakReference;

import app.boot.AppContext;
import app.boot.ProcessUtils;

/**
 * Entry of the push SDK for the channel's receive service. In the main process a message is
 * handled right here, as TaoLivePushService would after the hop; in another process it goes to
 * PushManager.receivePush, which hands it to that service in the main process.
 */
public class PushSdk {

    private static final PushSdk INSTANCE = new PushSdk();

    private WeakReference<Application> trackedApplication;

    public static PushSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the activity tracker once per application, so PushManager knows the resumed
     * activity (banners, in-app pushes) and PushCounterManager the foreground.
     */
    public synchronized void init(Application application) {
        if (application == null || (trackedApplication != null && trackedApplication.get() == application)) {
            return;
        }
        trackedApplication = new WeakReference<>(application);
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        tracker.manager = PushManager.getInstance();
        application.registerActivityLifecycleCallbacks(tracker);
        // Registered at idle, after the first screen resumed: that screen is the current one.
        Activity top = AppContext.getInstance().getTopActivity();
        if (top != null && top.getApplication() == application && !top.isFinishing()) {
            tracker.onActivityResumed(top);
        }
    }

    /** Remote switch, on unless the config turns it off. */
    public boolean isEnabled() {
        return TaoLiveOrangeFacade.getBooleanConfig("TLMainBundle", "isUsePushSdk", "true");
    }

    public void handleMessage(Context context, Intent intent, Class<? extends BroadcastReceiver> receiver,
                              Class<? extends Activity> activity) {
        init((Application) context.getApplicationContext());
        if (ProcessUtils.isMainProcess(context)) {
            PushManager.getInstance().handlePush(context, intent, receiver, activity);
            PushCounterManager.getInstance().addCount(context, 1);
            return;
        }
        PushManager.getInstance().receivePush(context, intent, receiver, activity);
    }

    public void release(Context context) {
        PushManager.getInstance().unbind(context);
    }
}
