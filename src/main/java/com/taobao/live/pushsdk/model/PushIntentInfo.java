/*
 * Plain holder of an Intent plus an Activity class and a BroadcastReceiver class.
 */
package com.taobao.live.pushsdk.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;

public class PushIntentInfo {
    public Class<? extends Activity> activityClass;

    public Class<? extends BroadcastReceiver> receiverClass;

    public Intent intent;
}
