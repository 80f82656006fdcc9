/*
 * Tests the path from the push channel into the app's receive service.
 * TaobaoRegister.deliverMessage starts a service, the test builds TaobaoIntentService from that
 * start intent and runs one start command, and then it reads the posted notifications. By default
 * the message goes through the push SDK, and the notification's click opens PushTransferActivity.
 * With "isUsePushSdk" set to "false" the service posts the notification itself, and a title-only
 * body or a non-JSON body posts none.
 */
package com.brilevan.treasure.base.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taobao.agoo.TaobaoRegister;
import com.taobao.live.pushsdk.PushTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Messages from the push channel, delivered to the app's receive service. */
@RunWith(RobolectricTestRunner.class)
public class TaobaoIntentServiceTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Cleared so that no test can read the shadow left over from an earlier test before
        // calling start.
        notifications = null;
    }

    /**
     * Each test has to call this first, because deliver and the assertions use app and
     * notifications. The switches are passed through to PushTestSupport.setUp as given.
     */
    private void start(String... switches) {
        app = PushTestSupport.setUp(switches);
        PushManager.init(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The channel starts the registered receive service, which gets the message. */
    private void deliver(String id, String body) {
        // deliverMessage has to report success, otherwise no service start is queued and
        // getNextStartedService returns nothing to build from.
        assertTrue(TaobaoRegister.deliverMessage(app, id, body));
        Intent started = shadowOf(app).getNextStartedService();
        // Runs one start command with flags 0 and startId 1, then idles the main looper so work
        // posted by the service runs.
        Robolectric.buildService(TaobaoIntentService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageBecomesNotificationThroughThePushSdk() throws Exception {
        start();
        deliver("s1", "{\"title\":\"Sale\",\"text\":\"Today\",\"url\":\"https://a.example/s\"}");
        // The SDK path is polled because the notification may be posted after the service call
        // returns.
        PushTestSupport.waitUntil(() -> notifications.getAllNotifications().size() == 1);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(PushTransferActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutThePushSdkTheMessageIsNotifiedDirectly() {
        start("isUsePushSdk", "false");
        deliver("s2", "{\"title\":\"Only title\"}");
        deliver("s2b", "not json");
        // Neither the title-only message nor the non-JSON one leaves a notification.
        assertTrue(notifications.getAllNotifications().isEmpty());

        deliver("s3", "{\"title\":\"Sale\",\"text\":\"Today\",\"url\":\"https://a.example/s\",\"exts\":{\"source\":\"agoo\"}}");
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Today", n.extras.getString(Notification.EXTRA_TEXT));
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        // The "source" entry from the message's exts map reaches the click intent as a string
        // extra.
        assertEquals("agoo", click.getStringExtra("source"));
        // The click carries the id the notification was posted under.
        int id = click.getIntExtra(PushTransferActivity.sNotificationId, -1);
        assertNotNull(notifications.getNotification(id));
    }
}
