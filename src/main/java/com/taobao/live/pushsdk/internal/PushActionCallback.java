/*
 * Receives the outcome of a banner: onClick and onDismiss each have an overload with and without
 * the target activity class, and InternalPushManager picks one per path, such as three arguments
 * on a tap and four on a timeout or a failed icon load.
 */
package com.taobao.live.pushsdk.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.taobao.live.pushsdk.model.PushModel;

public interface PushActionCallback {

    void onClick(Context context, Class<? extends BroadcastReceiver> receiverClazz, PushModel pushModel);

    void onClick(Context context, Class<? extends BroadcastReceiver> receiverClazz,
                 Class<? extends Activity> activityClazz, PushModel pushModel);

    void onDismiss(Context context, Class<? extends BroadcastReceiver> receiverClazz, PushModel pushModel);

    void onDismiss(Context context, Class<? extends BroadcastReceiver> receiverClazz,
                   Class<? extends Activity> activityClazz, PushModel pushModel);
}
