/*
 * Creates TaoLivePushService directly and registers its binder with the shadow application, so
 * that binding with the service's action intent yields that binder. A message is then sent through
 * PushManager.receivePush, and the test waits for the resulting notification. Only the
 * notification's title is asserted.
 */
package com.taobao.live.pushsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.taobao.live.pushsdk.PushManager;
import com.taobao.live.pushsdk.PushSdkTest;
import com.taobao.live.pushsdk.PushTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push from another process reaches the main process's push service and is shown there. */
@RunWith(RobolectricTestRunner.class)
public class TaoLivePushServiceTest {

    @Test
    public void pushSentOverTheServiceBinderIsShown() throws Exception {
        Application app = PushTestSupport.setUp();
        // The action and default category match what the service is bound with; the intent is then
        // copied with an explicit component for the binding map.
        Intent bind = new Intent("com.taobao.live.PushService").addCategory(Intent.CATEGORY_DEFAULT);
        TaoLivePushService service = Robolectric.buildService(TaoLivePushService.class, bind).create().get();
        ComponentName name = new ComponentName(app, TaoLivePushService.class);
        // Robolectric does not bind services by itself; this maps the component-qualified intent
        // to the binder from onBind, and a bindService with a matching intent receives that
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setComponent(name), name, service.onBind(bind));
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // The receiver and click-target classes fill the same argument slots as in PushSdkTest.
        PushManager.getInstance().receivePush(app, PushTestSupport.message("r1", "{\"title\":\"Remote\",\"text\":\"x\"}"),
                PushSdkTest.Receiver.class, Activity.class);

        // Requires exactly one notification, so any extra posting from the same push would keep
        // the wait from ending early and fail it.
        PushTestSupport.waitUntil(() -> notifications.getAllNotifications().size() == 1);
        assertEquals("Remote", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
