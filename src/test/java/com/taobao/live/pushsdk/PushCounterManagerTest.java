/*
 * Tests the launcher badge count kept by PushCounterManager, observed as broadcasts with the
 * action launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM. Each delivered push raises the
 * count, bringing an activity to the front resets it to 0, and later additions count up from
 * there. With the manufacturer set to "robolectric", no badge broadcast is sent.
 */
package com.taobao.live.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushCounterManagerTest {

    private List<Intent> badgeBroadcasts(Application app) {
        // Drains the main looper first, so any work posted there runs before the broadcasts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // Keeps only badge broadcasts and drops other intents sent during delivery.
        all.removeIf(i -> !"launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(i.getAction()));
        return all;
    }

    @Test
    public void deliveredPushesCountOnTheBadgeUntilTheAppComesToFront() throws Exception {
        // The manufacturer is set before setUp, so it is in place for the whole test.
        ShadowBuild.setManufacturer("vivo");
        Application app = PushTestSupport.setUp();
        String body = "{\"title\":\"a\",\"text\":\"b\"}";
        PushSdk.getInstance().handleMessage(app, PushTestSupport.message("1", body), PushSdkTest.Receiver.class, Activity.class);
        PushSdk.getInstance().handleMessage(app, PushTestSupport.message("2", body), PushSdkTest.Receiver.class, Activity.class);

        List<Intent> sent = badgeBroadcasts(app);
        // The second badge broadcast carries 2, one per delivered message, and names the app's
        // package.
        assertEquals(2, sent.get(1).getIntExtra("notificationNum", -1));
        assertEquals(app.getPackageName(), sent.get(1).getStringExtra("packageName"));

        // Starting an activity brings the app to the front, which is expected to send a last badge
        // of 0.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        sent = badgeBroadcasts(app);
        assertEquals(0, sent.get(sent.size() - 1).getIntExtra("notificationNum", -1));
        controller.pause().stop().destroy();

        // Counting restarts from the cleared value.
        PushCounterManager.getInstance().addCount(app, 1);
        sent = badgeBroadcasts(app);
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("notificationNum", -1));
    }

    @Test
    public void otherMakersGetNoBadge() {
        ShadowBuild.setManufacturer("robolectric");
        Application app = PushTestSupport.setUp();
        PushCounterManager.getInstance().addCount(app, 3);
        assertTrue(badgeBroadcasts(app).isEmpty());
    }
}
