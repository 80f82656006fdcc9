/*
 * Receives push messages. When PushSdk is enabled, it passes them on with the receiver and
 * transfer activity as targets. Otherwise it parses the JSON body into NotifyData, drops bodies
 * that fail to parse or lack a title or text, and posts a notification with a fresh id. When the
 * message has a url, a click opens PushTransferActivity and a swipe-away reaches
 * NotificationBroadcastReceiver; both carry the url, message id, source and notification id.
 * onDestroy releases PushSdk.
 */
package com.brilevan.treasure.base.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.brilevan.treasure.R;
import com.taobao.agoo.TaobaoBaseIntentService;
import com.taobao.live.pushsdk.PushSdk;
import com.taobao.live.pushsdk.internal.NotificationChannelHelper;

public class TaobaoIntentService extends TaobaoBaseIntentService {

  /**
   * Static counter shared by every message this process handles. It starts at 0, so the first
   * notification id is 1, and it restarts when the process does.
   */
  private static int notificationCount = 0;

  @Override
  protected void onMessage(Context context, Intent intent) {
    /* 交给推送SDK处理 */
    if (PushSdk.getInstance().isEnabled()) {
      // PushSdk then does all of the work, and none of the code below runs.
      PushSdk.getInstance().handleMessage(this, intent, NotificationBroadcastReceiver.class, PushTransferActivity.class);
      return;
    }

    String id = intent.getStringExtra("id");

    String bodyStr = intent.getStringExtra("body");
    NotifyData data;
    try {
      // A body that is not valid JSON for NotifyData drops the message.
      data = JSON.parseObject(bodyStr, NotifyData.class);
    } catch (JSONException e) {
      return;
    }
    // Title and text are both required; either one empty drops the message.
    if (data == null || TextUtils.isEmpty(data.title) || TextUtils.isEmpty(data.text)) {
      return;
    }
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager == null) {
      return;
    }
    // Sets up the notification channel before a notification is posted to it.
    NotificationChannelHelper.createChannel(context);
    String source = "";
    if (data.exts != null) {
      // source stays "" without exts, but may become null when exts has no "source" key.
      source = data.exts.get("source");
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    // A new id per notification. It is the request code for both pending intents, because extras
    // are ignored when PendingIntents are matched, and the id the click and delete paths cancel.
    int notificationId = ++notificationCount;

    // Without a url the notification gets no click or delete action.
    if(!TextUtils.isEmpty(data.url)) {
      Intent clickIntent = new Intent(context, PushTransferActivity.class);
      clickIntent.putExtra("url", data.url);
      clickIntent.putExtra("msgID", id);
      clickIntent.putExtra("source", source);
      clickIntent.setAction("notification_clicked");
      clickIntent.putExtra(PushTransferActivity.sNotificationId, notificationId);
      // FLAG_ONE_SHOT lets the intent fire once. FLAG_UPDATE_CURRENT puts the new extras into any
      // matching PendingIntent.
      PendingIntent contentPendingIntent = PendingIntent.getActivity(
          this, notificationId, clickIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
      builder.setContentIntent(contentPendingIntent);

      Intent deleteIntent = new Intent(context, NotificationBroadcastReceiver.class);
      deleteIntent.putExtra("url", data.url);
      deleteIntent.putExtra("msgID", id);
      deleteIntent.putExtra("source", source);
      deleteIntent.setAction("notification_cancelled");
      deleteIntent.putExtra(NotificationBroadcastReceiver.sNotificationId, notificationId);
      PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
          this, notificationId, deleteIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
      builder.setDeleteIntent(deletePendingIntent);
    }

    // The ticker repeats the title, and DEFAULT_ALL turns on the default sound, vibration and
    // lights.
    builder.setContentTitle(data.title)
        .setContentText(data.text)
        .setNumber(10)
        .setTicker(data.title)
        .setWhen(System.currentTimeMillis())
        .setSmallIcon(R.drawable.icon_180)
        .setDefaults(Notification.DEFAULT_ALL);

    // Channel ids only apply from Android O on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder.setChannelId("luke_id");
    }

    Notification notification = builder.build();

    // Tapping removes the notification even though PushTransferActivity also cancels it by id.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notificationManager.notify(notificationId, notification);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Releases PushSdk on every destroy of the service, after the base class has finished its own
    // teardown.
    PushSdk.getInstance().release(this);
  }

  @Override
  protected void onError(Context context, String errorId) {
  }

  @Override
  protected void onRegistered(Context context, String registrationId) {
  }

  @Override
  protected void onUnregistered(Context context, String registrationId) {
  }
}
