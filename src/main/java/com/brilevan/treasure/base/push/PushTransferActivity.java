/*
 * A screen-less activity that is the click target of push notifications. onCreate handles the
 * launching intent, turns off the transition animation and finishes at once, so nothing is drawn.
 * handleIntent cancels the notification by id, turns a protocol-relative url into https, then on
 * "notification_clicked" opens the url in-app when the main activity is on top, or starts
 * SplashActivity with the url. Unlike NotificationBroadcastReceiver, it returns whenever the url
 * is null, so its "notification_cancelled" branch needs a url. TaobaoIntentService builds the
 * click PendingIntent pointing here.
 */
package com.brilevan.treasure.base.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.brilevan.treasure.splash.SplashActivity;
import com.taobao.agoo.TaobaoRegister;

import app.boot.AppContext;
import app.boot.AppInfo2;

/**
 * Agoo中转
 */
public class PushTransferActivity extends Activity {

  public static final String KEY_PUSH_URL = "pushUrl";
  public static final String PUSH_SOURCE = "push";
  /**
   * Extra key for the notification id. TaobaoIntentService writes it into the click intent.
   */
  public static final String sNotificationId = "com.taobao.live.notification.notificationId";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleIntent(this, getIntent());
    // Called right after handling so that neither opening nor finishing this activity animates.
    overridePendingTransition(0, 0);
    finish();
  }

  public void handleIntent(Context context, Intent intent) {
    if (intent == null || context == null) {
      return;
    }

    String action = intent.getAction();
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      // A missing id falls back to -1.
      notificationManager.cancel(intent.getIntExtra(sNotificationId, -1));
    }

    String msgId = intent.getStringExtra("msgID");
    String url = intent.getStringExtra("url");
    // Without a url nothing else happens, not even the dismissal report.
    if (url == null) {
      return;
    }
    if (url.startsWith("//")) {
      url = "https:" + url;
    }

    if ("notification_clicked".equals(action)) {
      AppContext.getInstance();
      // Decides whether the url opens in the running app or goes through the splash screen.
      boolean isOnTop = AppInfo2.isActivityOnTop(context, AppContext.getMainActivity());
      Intent launchIntent;
      if (isOnTop) {
        launchIntent = new Intent();
        // Restricting the intent to this package keeps the url inside this app.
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
      TaobaoRegister.dismissMessage(context, msgId, "");
    }
  }
}
