/*
 * Tests how parsed pushes are routed. Banner pushes are checked against the page white list, the
 * foreground switch and a daily limit. Plain pushes appear as an in-app banner that reacts to taps
 * and swipes, display is held while the transfer screen is in front, and a push with a show window
 * waits for it. Each test starts from setUp with isUserAppInternalPush set to true and a resumed
 * activity, and delivers a JSON body as message "m1". It finds the banner among the direct
 * children of the activity's decor view and reads outcomes from the banner's views, system
 * notifications and receiver broadcasts.
 */
package com.taobao.live.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilevan.treasure.base.push.PushTransferActivity;
import com.taobao.live.pushsdk.internal.AppInternalPushContainer;
import com.taobao.live.pushsdk.util.PushSettings;
import com.ut.mini.UTAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;

/** Routing of parsed pushes: banner rules, show-time strategy, in-app banner and its gestures. */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    private Application app;
    /**
     * Shadow of the system NotificationManager, used to check whether a push ended as a system
     * notification or in-app.
     */
    private ShadowNotificationManager notifications;
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        app = PushTestSupport.setUp("isUserAppInternalPush", "true");
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        PushSdk.getInstance().init(app);
        // The activity is created and resumed so that a banner has a window to attach to.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Lets any shown banner time out so the next test starts with none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        controller.pause().stop().destroy();
    }

    private void deliver(String body) {
        // Every push uses message id "m1", which the click broadcast is later expected to carry as
        // msgID.
        PushSdk.getInstance().handleMessage(app, PushTestSupport.message("m1", body), PushSdkTest.Receiver.class, Activity.class);
    }

    private String banner(String title, String limit) throws Exception {
        // Builds a banner body: title and bizId are the given title, and landing is a URL ending
        // in it. limit is inserted raw, so "null" or a JSON object both work, and the small
        // picture is an 8 by 8 PNG URL from PushTestSupport.
        return "{\"tlBody\":{\"type\":\"banner\",\"bizId\":\"" + title + "\",\"title\":\"" + title
                + "\",\"desc\":\"d\",\"landing\":\"https://a.example/" + title + "\",\"limit\":" + limit
                + ",\"styleInfo\":{\"smallPic\":\"" + PushTestSupport.pngUrl(8, 8) + "\"}}}";
    }

    private AppInternalPushContainer shownBanner() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // Only direct children of the decor view are checked, so the banner is expected to be
            // attached there.
            if (decor.getChildAt(i) instanceof AppInternalPushContainer) {
                return (AppInternalPushContainer) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Delivers a push and waits until its parse and image load have run their course. */
    private AppInternalPushContainer deliverAndWait(String body) throws Exception {
        deliver(body);
        // Polls for up to 2 s (2_000_000_000 ns) in 10 ms steps, draining the main looper each
        // time, so a push that is never shown costs the full 2 s before null is returned.
        long end = System.nanoTime() + 2_000_000_000L;
        while (shownBanner() == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shownBanner();
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        all.removeIf(i -> !action.equals(i.getAction()));
        return all;
    }

    @Test
    public void bannerNeedsForegroundSwitchAndAllowedPage() throws Exception {
        // The page white list allows only Page_Home, and the first push is sent while the tracker
        // reports Page_Other.
        String limit = "{\"whitePage\":[\"Page_Home\"]}";
        UTAnalytics.getInstance().getDefaultTracker().updatePageName(activity, "Page_Other");
        assertNull(deliverAndWait(banner("a", limit)));

        UTAnalytics.getInstance().getDefaultTracker().updatePageName(activity, "Page_Home");
        PushSettings.setForegroundPushEnabled(false);
        // On the allowed page but with foreground push switched off, nothing is shown either.
        assertNull(deliverAndWait(banner("b", limit)));

        PushSettings.setForegroundPushEnabled(true);
        AppInternalPushContainer shown = deliverAndWait(banner("c", limit));
        assertNotNull(shown);
        assertEquals("c", ((TextView) shown.findViewById(R.id.push_title)).getText().toString());
        // A shown banner takes the place of a system notification, so none is posted.
        assertTrue(notifications.getAllNotifications().isEmpty());

        // Not touched: it goes away after 5 s and the receiver hears of the dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shownBanner());
        // Index 0 is c's dismissal: pushes a and b were never shown, so they sent no cancel
        // broadcast.
        assertEquals("https://a.example/c", broadcasts("notification_cancelled").get(0).getStringExtra("url"));
    }

    @Test
    public void dailyLimitStopsFurtherBanners() throws Exception {
        for (String title : new String[]{"a", "b"}) {
            // With limit null, the first two banners are each expected to show; 6 s of idling
            // dismisses each one before the next arrives.
            assertNotNull(deliverAndWait(banner(title, "null")));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
        // After two shown banners the daily limit is expected to be reached, and a third banner is
        // refused.
        assertTrue(PushSettings.isPushLimitReached());
        assertNull(deliverAndWait(banner("c", "null")));
    }

    @Test
    public void inAppPushTapAndSwipeReachTheReceiver() throws Exception {
        // A plain push without tlBody, still expected to appear as an in-app banner.
        String body = "{\"title\":\"Hi\",\"text\":\"t\",\"url\":\"https://a.example/p\",\"img\":\""
                + PushTestSupport.pngUrl(8, 8) + "\"}";
        AppInternalPushContainer shown = deliverAndWait(body);
        assertEquals("Hi", ((TextView) shown.findViewById(R.id.push_title)).getText().toString());
        long t = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up at the same point 50 ms apart count as a tap: the banner goes away at once
        // and a click broadcast carries the url and msgID.
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(shownBanner());
        Intent clicked = broadcasts("notification_clicked").get(0);
        assertEquals("https://a.example/p", clicked.getStringExtra("url"));
        assertEquals("m1", clicked.getStringExtra("msgID"));

        shown = deliverAndWait(body);
        // Gives the banner's first child bounds of 300 by 80 before the swipe, which moves 140 px
        // right by the MOVE event and 150 px by the UP event, measured from the DOWN point at x
        // 10.
        shown.getChildAt(0).layout(0, 0, 300, 80);
        t = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 150, 12, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 160, 12, 0));
        // One second of idling lets the swipe dismissal run; the tap sent a click broadcast, not a
        // cancel, so the only cancel broadcast is the swipe's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shownBanner());
        assertEquals(1, broadcasts("notification_cancelled").size());
    }

    @Test
    public void inAppPushWaitsWhileTheTransferScreenIsInFront() throws Exception {
        // The main activity is paused so that the transfer screen is the one in front when the
        // push arrives.
        controller.pause();
        ActivityController<PushTransferActivity> transfer = Robolectric.buildActivity(PushTransferActivity.class).setup();
        // deliverAndWait returns null after its 2 s wait, so the push is held, not shown.
        assertNull(deliverAndWait("{\"title\":\"Held\",\"text\":\"t\",\"url\":\"https://a.example/h\",\"img\":\""
                + PushTestSupport.pngUrl(8, 8) + "\"}"));
        transfer.pause().stop().destroy();

        controller.resume();
        // After the transfer screen closes and the main activity resumes, the held push is
        // expected to show as an in-app banner within the wait, still without a system
        // notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        PushTestSupport.waitUntil(() -> shownBanner() != null);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void strategyParksPushUntilItsShowTime() throws Exception {
        // Calling setUp again with isUsePushStrategy set to true turns on strategy mode for this
        // test.
        PushTestSupport.setUp("isUsePushStrategy", "true");
        // With the activity paused, the push is expected to end as a system notification rather
        // than an in-app banner.
        controller.pause();
        // showBegin is 1000 ms ahead of now and showEnd is one hour (3_600_000 ms) after that, so
        // the push is inside its window only after the next second.
        long begin = System.currentTimeMillis() + 1000;
        deliver("{\"title\":\"Later\",\"text\":\"t\",\"url\":\"https://a.example/l\",\"tlBody\":{\"type\":\"push\",\"bizId\":\"z\","
                + "\"title\":\"Later\",\"landing\":\"https://a.example/l\",\"payload\":{\"showBegin\":" + begin
                + ",\"showEnd\":" + (begin + 3_600_000) + "}}}");
        // Parked: nothing shows before the show time, then the queue hands it on.
        while (System.currentTimeMillis() <= begin) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(notifications.getAllNotifications().isEmpty());
            Thread.sleep(10);
        }
        // Two seconds of idling let the parked push leave the queue; exactly one system
        // notification is then expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PushTestSupport.waitUntil(() -> notifications.getAllNotifications().size() == 1);
        // Resumes the activity, so that tearDown pauses, stops and destroys it from the resumed
        // state.
        controller.resume();
    }
}
