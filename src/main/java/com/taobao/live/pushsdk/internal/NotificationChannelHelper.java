/*
 * Creates the high-importance notification channel once per process on Android O and later.
 * Double-checked locking on a volatile flag means concurrent callers create it at most once, and
 * later calls return without taking the lock.
 */
package com.taobao.live.pushsdk.internal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.taobao.live.base.log.TaoLog;

public class NotificationChannelHelper {

    public static final String CHANNEL_ID = "luke_id";//通知渠道id
    public static final String CHANNEL_NAME = "luke_name";//通知渠道name
    /**
     * 标识是否已经创建
     */
    private static volatile boolean channelCreated;

    /**
     * 创建默认通知通道
     *
     * @param context 应用上下文
     */
    public static void createChannel(Context context) {
        //8.0以下的不作操作
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        if (context == null) {
            return;
        }
        // Fast path without locking; the volatile flag makes a true value written inside the lock
        // visible here.
        if (channelCreated) return;

        synchronized (NotificationChannelHelper.class) {
            if (channelCreated) return;

            try {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    // An existing channel with this id is left as it is, and the flag is still
                    // set.
                    if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                                CHANNEL_NAME,
                                //设置等级
                                NotificationManager.IMPORTANCE_HIGH
                        );
                        nm.createNotificationChannel(channel);
                    }
                    // Set only when the manager was obtained; a null manager or a thrown exception
                    // leaves it false, so the next call tries again.
                    channelCreated = true;
                } else {
                    TaoLog.Loge("DefaultChannel", "notification manager is null when createNotificationChannel!");
                }
            } catch (Throwable throwable) {
                // ignore
            }
        }
    }
}
