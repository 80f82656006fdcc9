/*
 * Sets the launcher icon badge by broadcasting an intent with the package name, the launch
 * activity class name and the count. updateCount moves the work to the main thread, and
 * sendBroadcastBadge builds and sends the broadcast there.
 */
package com.taobao.live.pushsdk.badge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.taobao.live.base.proguard.IKeep;

/**
 * 通过广播设置启动器角标。
 */
public class BroadcastBadger extends ShortcutBadger implements IKeep {
    private final Handler mainHandler;

    public BroadcastBadger(Context context) {
        super(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void updateCount(final int count) {
        // The send runs later on the main looper, not on the caller's thread, so updateCount
        // returns before the broadcast goes out.
        if (this.mainHandler != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendBroadcastBadge(count);
                }
            });
        }
    }

    private void sendBroadcastBadge(int notificationNum) {
        final Context context = this.context;
        // Without a context there is nothing to send the broadcast from, so this update is
        // dropped.
        if (context == null) {
            return;
        }

        // Any failure while building or sending is swallowed, so a launcher that ignores this
        // action leaves the badge unchanged and raises no error.
        try {
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", this.getPackageName());
            intent.putExtra("className", this.getLauncherClassName());
            intent.putExtra("notificationNum", notificationNum);
            context.sendBroadcast(intent);
        } catch (Throwable ignored) {
        }
    }
}
