/*
 * Sets the app badge count by calling a content provider method with the count in a Bundle, always
 * from a background HandlerThread started on first use. updateCount queues the call, and
 * setProviderBadgeCount performs it and wraps any failure in ShortcutBadgeException. Both the
 * queueing step and the queued call log their errors instead of throwing.
 */
package com.taobao.live.pushsdk.badge;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.taobao.live.base.log.TaoLog;
import com.taobao.live.base.proguard.IKeep;

/**
 * 通过 Content Provider 设置角标。
 */
public class ProviderBadger extends ShortcutBadger implements IKeep {
    // 处理 Content Provider 操作的工作线程。
    private volatile Handler handler;
    /**
     * getHandler writes both fields under the class lock and reads them without it, which is why
     * they are volatile.
     */
    private volatile HandlerThread handlerThread;

    public ProviderBadger(Context context) {
        super(context);
    }

    /**
     * The code checks once without the lock and again with it, so concurrent first calls start
     * only one worker per instance. A worker thread that has died is replaced.
     */
    private Handler getHandler() {
        if (isHandlerReady()) {
            return handler;
        }

        synchronized (ProviderBadger.class) {
            if (isHandlerReady()) {
                return handler;
            }

            handlerThread = new HandlerThread("OPPOHomeBadger");
            handlerThread.setPriority(Thread.NORM_PRIORITY);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        return handler;
    }

    private boolean isHandlerReady() {
        return handler != null && handlerThread != null && handlerThread.isAlive();
    }

    @Override
    public void updateCount(final int count) {
        // ContentResolver.call is available only from API 11, so older platforms skip the update
        // completely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setProviderBadgeCount(context, count);
                        } catch (Throwable throwable) {
                            // A failure is logged with an empty message, and that count is not
                            // retried.
                            TaoLog.Loge("PushSdk", "", throwable);
                        }
                    }
                });
            } catch (Throwable throwable) {
                // This also catches failures while starting the worker or posting to it, so
                // updateCount never throws to its caller.
                TaoLog.Loge("PushSdk", "", throwable);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setProviderBadgeCount(Context context, int count) throws ShortcutBadgeException {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("app_badge_count", count);
            context.getContentResolver().call(
                    Uri.parse("content://com.android.badge/badge"),
                    "setAppBadgeCount",
                    null,
                    bundle);
        } catch (Throwable th) {
            // This fixed-message exception replaces the provider error; the queued runnable in
            // updateCount catches it and logs it.
            throw new ShortcutBadgeException("Unable to execute Badge By Content Provider");
        }
    }
}
