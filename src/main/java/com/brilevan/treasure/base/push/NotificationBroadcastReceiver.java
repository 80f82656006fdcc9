/*
 * Handles the broadcasts a push notification fires. It first cancels the notification whose id is
 * in the extras and turns a protocol-relative url into https. On "notification_clicked" it opens
 * the url as an in-app VIEW intent when the main activity is on top; otherwise it starts
 * SplashActivity with the url as an extra. On "notification_cancelled" it reports the dismissal
 * through TaobaoRegister, and this path runs even when no url is present.
 */
package com.brilevan.treasure.base.push;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brilevan.treasure.splash.SplashActivity;
import com.taobao.agoo.TaobaoRegister;

import app.boot.AppContext;
import app.boot.AppInfo2;
import app.boot.AppLog;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

  /**
   * Extra key under which the url is passed to SplashActivity.
   */
  public static final String KEY_PUSH_URL = "pushUrl";
  public static final String PUSH_SOURCE = "push";
  /**
   * Extra key for the notification id. TaobaoIntentService writes it into the delete intent, and
   * PushTransferActivity uses the same string.
   */
  public static final String sNotificationId = "com.taobao.live.notification.notificationId";

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    try {
      if (notificationManager != null) {
        // A missing id falls back to -1. A failure here is only logged, and handling goes on.
        notificationManager.cancel(intent.getIntExtra(sNotificationId, -1));
      }
    } catch (Throwable throwable) {
      AppLog.logError("NotificationBroadcastReceiver", "", throwable);
    }

    String msgId = intent.getStringExtra("msgID");
    String url = intent.getStringExtra("url");
    // Without a url only the dismiss report still runs.
    if (url == null && !"notification_cancelled".equals(action)) {
      return;
    }
    if (url != null && url.startsWith("//")) {
      url = "https:" + url;
    }

    if ("notification_clicked".equals(action)) {
      AppContext.getInstance();
      // Chooses the route: an open url inside the running app, or a launch through the splash
      // screen.
      boolean isOnTop = AppInfo2.isActivityOnTop(context, AppContext.getMainActivity());
      Intent launchIntent;
      if (isOnTop) {
        launchIntent = new Intent();
        // Restricting the intent to this package keeps the url from resolving to another app's
        // activity.
        launchIntent.setPackage(context.getPackageName());
        Uri uri = Uri.parse(url);
        launchIntent.setData(uri);

        launchIntent.putExtra("AliAgooMsgID", msgId);

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.setAction(Intent.ACTION_VIEW);
        launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);

        try {
          context.startActivity(launchIntent);
        } catch (ActivityNotFoundException ex) {
          return;
        }

      } else {
        launchIntent = new Intent(context, SplashActivity.class);
        launchIntent.setPackage(context.getPackageName());
        launchIntent.putExtra(KEY_PUSH_URL, url);
        launchIntent.putExtra("AliAgooMsgID", msgId);
        // Brings the splash screen to the front of a new or existing task and clears activities
        // above it.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
            Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_NEW_TASK);

        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        try {
          context.startActivity(launchIntent);
        } catch (ActivityNotFoundException ex) {
          return;
        }
      }
    } else if ("notification_cancelled".equals(action)) {
      // msgId comes from the extras and may be null.
      TaobaoRegister.dismissMessage(context, msgId, "");
    }
  }
}
