/*
 * Plain holder grouping a target Activity class, a PushModel, a BroadcastReceiver class and a
 * PushActionCallback, all in public fields.
 */
package com.taobao.live.pushsdk.model;

import android.app.Activity;
import android.content.BroadcastReceiver;

import com.taobao.live.pushsdk.internal.PushActionCallback;

public class PushRouteConfig {
    public Class<? extends Activity> activityClass;

    public PushModel pushModel;

    public Class<? extends BroadcastReceiver> smallReceiverClass;

    public PushActionCallback pushHandler;
}
