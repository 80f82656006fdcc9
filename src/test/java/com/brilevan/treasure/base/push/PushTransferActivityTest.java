/*
 * Robolectric tests that post one push notification through PushSdk and then act on it the way a
 * user would. setUp passes a message whose url is the scheme-relative "//a.example/landing", along
 * with the receiver and transfer activity classes. It then waits for exactly one notification and
 * keeps it. Each test replays that notification's saved content or delete intent. Whether a click
 * is handled inside the app or sent to the splash depends on the shadow ActivityManager's task
 * list, which mainActivityOnTop fills in.
 */
package com.brilevan.treasure.base.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.brilevan.treasure.base.app.ProvisionState;
import com.brilevan.treasure.home.HomeActivity;
import com.brilevan.treasure.splash.SplashActivity;
import com.taobao.live.pushsdk.PushSdk;
import com.taobao.live.pushsdk.PushTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Collections;

/** Click and dismiss of a push notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTransferActivityTest {

    private Application app;
    private ShadowNotificationManager notifications;
    private Notification notification;

    @Before
    public void setUp() throws Exception {
        app = PushTestSupport.setUp();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The receiver and activity classes passed here are the targets of the notification's
        // delete and content intents that the tests replay later.
        PushSdk.getInstance().handleMessage(app, PushTestSupport.message("c1",
                "{\"title\":\"T\",\"text\":\"x\",\"url\":\"//a.example/landing\"}"),
                NotificationBroadcastReceiver.class, PushTransferActivity.class);
        // Polls until exactly one notification exists, so the get(0) below never reads an empty
        // list.
        PushTestSupport.waitUntil(() -> notifications.size() == 1);
        notification = notifications.getAllNotifications().get(0);
    }

    /**
     * Fakes one running task whose top and base activity are both HomeActivity, so the click takes
     * the app-in-front branch; without this call the task list is left empty.
     */
    private void mainActivityOnTop() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.brilevan.treasure.home.HomeActivity");
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void clickWhenAppIsNotOnTopStartsSplashWithTheUrl() {
        // The saved content intent becomes the activity's launch intent, and setup drives the
        // activity through create, start and resume.
        Robolectric.buildActivity(PushTransferActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();

        // Handling the click also removes the notification.
        assertEquals(0, notifications.size());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The scheme-relative "//a.example/landing" arrives with https added.
        assertEquals("https://a.example/landing", next.getStringExtra(PushTransferActivity.KEY_PUSH_URL));
    }

    @Test
    public void clickWhenAppIsOnTopOpensTheUrlInTheApp() {
        mainActivityOnTop();
        Robolectric.buildActivity(PushTransferActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://a.example/landing", next.getDataString());
        // Limiting the VIEW intent to the app's own package keeps the url inside the app instead
        // of offering it to other apps.
        assertEquals(app.getPackageName(), next.getPackage());
    }

    @Test
    public void splashOpensThePushUrlAfterHome() {
        ProvisionState.setProvisioned(true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://a.example/landing"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // Registers an outside activity for the landing VIEW intent, so the package manager can
        // resolve it when the splash opens the url.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        Robolectric.buildActivity(PushTransferActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();

        // The splash is built from the intent the click started, which carries the url under
        // KEY_PUSH_URL.
        Robolectric.buildActivity(SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Moves the main looper clock forward two seconds so any delayed work posted by the splash
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Latest first: the landing page over home.
        assertEquals("https://a.example/landing", shadowOf(app).getNextStartedActivity().getDataString());
        // HomeActivity was started before the landing page, so it comes out second.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dismissCancelsTheNotification() {
        // The dismiss is delivered straight to a new receiver instance with the notification's
        // saved delete intent.
        new NotificationBroadcastReceiver().onReceive(app, shadowOf(notification.deleteIntent).getSavedIntent());

        assertEquals(0, notifications.size());
    }
}
