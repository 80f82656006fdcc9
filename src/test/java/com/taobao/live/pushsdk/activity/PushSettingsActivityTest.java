/*
 * Checks, end to end, that the platform's notification preferences intent opens
 * PushSettingsActivity, and that turning its foreground switch off makes a would-be in-app banner
 * arrive as a system notification. The steps run in order: enable the isUserAppInternalPush
 * switch, initialise PushManager, resolve and launch the screen, click the switch, deliver a
 * message, and run the intent service that delivery started. The test then waits for exactly one
 * notification and confirms that no AppInternalPushContainer was added to the screen's decor view.
 */
package com.taobao.live.pushsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.brilevan.treasure.base.push.PushManager;
import com.brilevan.treasure.base.push.TaobaoIntentService;
import com.taobao.agoo.TaobaoRegister;
import com.taobao.live.pushsdk.PushTestSupport;
import com.taobao.live.pushsdk.R;
import com.taobao.live.pushsdk.internal.AppInternalPushContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsActivityTest {

    @Test
    public void notificationSettingsOpenTheSwitchThatStopsInAppBanners() throws Exception {
        // The pair turns on the remote switch for in-app push, which the later visibility check on
        // the foreground switch relies on.
        Application app = PushTestSupport.setUp("isUserAppInternalPush", "true");
        PushManager.init(app);
        // The platform's notification settings open the app's own screen through this intent.
        Intent settings = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
                .setPackage(app.getPackageName());
        // Resolving through the package manager proves the manifest gives this activity a filter
        // for the preferences category.
        assertEquals(PushSettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
        ActivityController<PushSettingsActivity> controller = Robolectric.buildActivity(PushSettingsActivity.class, settings).setup();
        PushSettingsActivity activity = controller.get();
        Switch foreground = activity.findViewById(R.id.push_settings_foreground);
        assertEquals(View.VISIBLE, foreground.getVisibility());
        // Checked on arrival, which matches the default-on value tested in PushSettingsTest.
        assertTrue(foreground.isChecked());
        // Turns the switch off; the delivery below relies on this state.
        foreground.performClick();

        // With the switch off, a message that would be an in-app banner becomes a notification.
        assertTrue(TaobaoRegister.deliverMessage(app, "f1", "{\"title\":\"Hi\",\"text\":\"t\",\"url\":\"https://a.example/p\",\"img\":\""
                + PushTestSupport.pngUrl(8, 8) + "\"}"));
        // Robolectric records started services without running them, so the test takes the intent
        // that delivery started and drives create and startCommand itself.
        Robolectric.buildService(TaobaoIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits for exactly one posted notification, the message that would otherwise have been a
        // banner.
        PushTestSupport.waitUntil(() -> notifications.size() == 1);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only direct children of the decor view are scanned for a banner container.
        for (int i = 0; i < decor.getChildCount(); i++) {
            assertFalse(decor.getChildAt(i) instanceof AppInternalPushContainer);
        }
        // Runs the remaining lifecycle steps so the activity is torn down at the end of the test.
        controller.pause().stop().destroy();
    }
}
