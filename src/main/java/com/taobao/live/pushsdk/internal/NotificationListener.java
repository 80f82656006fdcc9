/*
 * Callback for a change to the notification shown under a given id; the notification may be null.
 */
package com.taobao.live.pushsdk.internal;

import android.app.Notification;
import android.support.annotation.Nullable;

public interface NotificationListener {

    void onNotificationUpdated(int notifyId, @Nullable Notification notification);
}
