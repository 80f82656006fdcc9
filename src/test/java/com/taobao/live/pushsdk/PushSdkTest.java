/*
 * Runs push messages through PushSdk.handleMessage under Robolectric and checks the notifications
 * the SDK posts, read back from the shadow notification manager. setUp attaches the application
 * and captures that shadow manager before each test. deliver hands in one message and then polls
 * until enough notifications exist, because parsing and picture loading run off the main thread.
 * Notifications pile up across calls within a test, so later checks index into the full list.
 * apply inflates a notification's RemoteViews so the test can inspect real views.
 */
package com.taobao.live.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushSdkTest {

    /**
     * Has an empty body and is passed to the SDK only as the receiver class argument;
     * TaoLivePushServiceTest reuses it for the same purpose.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Called with no switch pairs, so the remote switch map pushed for TLMainBundle is empty.
        app = PushTestSupport.setUp();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * expected is the total number of notifications that must exist, not the number added by this
     * call, and the whole list is returned; every message uses the id "m1".
     */
    private List<Notification> deliver(String body, int expected) throws Exception {
        PushSdk.getInstance().handleMessage(app, PushTestSupport.message("m1", body), Receiver.class, Activity.class);
        PushTestSupport.waitUntil(() -> notifications.getAllNotifications().size() >= expected);
        return notifications.getAllNotifications();
    }

    private View apply(android.widget.RemoteViews views) {
        // RemoteViews.apply needs a parent to build layout params, so a throwaway FrameLayout
        // serves as the parent; nothing is attached to a window.
        return views.apply(app, new FrameLayout(app));
    }

    @Test
    public void plainMessageBecomesNotificationWithClickToTransferActivity() throws Exception {
        Notification n = deliver("{\"title\":\"Hello\",\"text\":\"World\",\"url\":\"https://a.example/x\"}", 1).get(0);

        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent, so the click action, target component and
        // extras can be compared directly.
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("notification_clicked", click.getAction());
        assertEquals(Activity.class.getName(), click.getComponent().getClassName());
        assertEquals("https://a.example/x", click.getStringExtra("url"));
        assertEquals("m1", click.getStringExtra("msgID"));
        assertEquals("notification_cancelled", shadowOf(n.deleteIntent).getSavedIntent().getAction());
    }

    @Test
    public void eachStyleBuildsItsRemoteViewsWithLoadedPicture() throws Exception {
        String pic = PushTestSupport.pngUrl(40, 30);
        // Each row is a small and big style name; the third row has an empty big name, so only its
        // small view is checked.
        String[][] styles = {{"small_pic_standard", "big_pic_standard"}, {"small_pic_button", "middle_pic_standard"},
                {"small_pic_full", ""}};
        for (int i = 0; i < styles.length; i++) {
            String body = "{\"tlBody\":{\"type\":\"push\",\"title\":\"T" + i + "\",\"desc\":\"D\",\"landing\":\"https://a.example/l\","
                    + "\"styleInfo\":{\"smallName\":\"" + styles[i][0] + "\",\"bigName\":\"" + styles[i][1] + "\","
                    + "\"smallPic\":\"" + pic + "\",\"bigPic\":\"" + pic + "\",\"smallShowBtn\":true,\"smallBtnText\":\"Go\","
                    + "\"bigShowPlay\":true}}}";
            // Because notifications accumulate, round i waits for i + 1 in total and reads index
            // i; for example, round 2 waits for 3 and takes the third.
            Notification n = deliver(body, i + 1).get(i);
            View small = apply(n.contentView);
            ImageView picture = small.findViewById(R.id.push_style_pic);
            // A BitmapDrawable shows that the picture named by the file URL was actually decoded;
            // the style name is the failure message.
            assertTrue(styles[i][0], picture.getDrawable() instanceof BitmapDrawable);
            // Only the first two styles are checked for the title text and for the play icon in
            // the big view.
            if (i < 2) {
                assertEquals("T" + i, ((TextView) small.findViewById(R.id.push_style_title)).getText().toString());
                View big = apply(n.bigContentView);
                assertEquals(View.VISIBLE, big.findViewById(R.id.push_style_play).getVisibility());
            }
        }
        // Index 1 is the small_pic_button round, the one whose body sets smallShowBtn true and
        // smallBtnText "Go".
        View button = apply(notifications.getAllNotifications().get(1).contentView).findViewById(R.id.push_style_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Go", ((TextView) button).getText().toString());
        // For small_pic_full with an empty big name, the test only requires that a small content
        // view exists.
        assertNotNull(notifications.getAllNotifications().get(2).contentView);
    }
}
