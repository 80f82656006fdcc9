/*
 * Shows the badge count as a notification posted on the main thread. The notification is built,
 * the count is set through a reflective call on a platform-specific field, and the result is
 * posted under id 0. If any step throws, the code falls back to a message-update broadcast that
 * carries the count and this app's launch component.
 */
package com.taobao.live.pushsdk.badge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.taobao.live.pushsdk.R;
import com.taobao.live.pushsdk.internal.NotificationChannelHelper;

/**
 * 在通知栏显示角标。
 */
public class NotificationBadger extends ShortcutBadger {
    private final Handler mainHandler;

    public NotificationBadger(Context context) {
        super(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void updateCount(final int count) {
        // The work is posted to the main looper, so updateCount returns before the notification is
        // shown or cancelled.
        if (this.mainHandler != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNotificationBadge(count);
                }
            });
        }
    }

    private void showNotificationBadge(int count) {
        try {
            NotificationChannelHelper.createChannel(context);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A count of zero or less cancels the notification with id 0 instead of posting one.
            if (count <= 0) {
                nm.cancel(0);
                return;
            }

            Notification.Builder makeNotification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.push_title))
                    .setContentText("您有" + count + "条消息")
                    .setSmallIcon(R.drawable.custom_push_icon_180)
                    .setShowWhen(true);

            // Channel ids exist only from API 26, so older platforms skip setChannelId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                makeNotification.setChannelId("luke_id");
            }

            Notification notification = makeNotification.build();

            // 通过反射设置角标数字
            Object object = notification.getClass().getDeclaredField("extraNotification").get(notification);
            // The field read above and this method exist only on some platform builds. Where
            // either is missing, reflection throws, the notification is not posted, and control
            // moves to the broadcast fallback below.
            object.getClass().getDeclaredMethod("setMessageCount", Integer.TYPE).invoke(object, count);
            // 点击后自动取消通知
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            Intent intent = new Intent().setData(Uri.parse("appshare://h5.m.shop.example/app/splash.html"))
                    .setPackage(getPackageName());
            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // Reusing id 0 replaces the previous badge notification instead of adding a new one
            // for each update.
            nm.notify(0, notification);
        } catch (Throwable ignored) {
            // 失败时改用广播更新角标
            Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            // The component is written as package/class. If no launch activity is found, the class
            // part is empty and the value ends with the slash.
            intent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + getLauncherClassName());
            // The count is sent as text, so 5 becomes the string 5.
            intent.putExtra("android.intent.extra.update_application_message_text", Integer.toString(count));
            context.sendBroadcast(intent);
        }
    }
}
