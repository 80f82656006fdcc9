/*
 * Walks the app by synthetic touches from a fresh first start: accept consent, switch tabs, open
 * the scanner and use its album and back buttons, sign in on the login page, then sign out through
 * the dialog and return to the first tab. Each touch goes through tap, which draws the window into
 * a bitmap, checks that the view shows and fits the screen, sends a down and up pair at its centre
 * and advances the main looper. BootRun.followNext turns each activity start the app requested
 * into a running activity, and finishAll takes them all down after the test.
 */
package com.brilevan.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.login.ui.UserTransparentLoginActivity;
import com.brilevan.treasure.base.login.LoginFacade;
import com.brilevan.treasure.home.HomeActivity;
import com.brilevan.treasure.splash.SplashActivity;
import com.taobao.live.scan.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Follows the ways in from the first screen by touch on a 360 x 740 dp phone: consent, the tabs,
 * the scanner, sign-in and the sign-out dialog. Each control is touched at its centre, and must
 * be larger than 0 px and lie on the screen; what the touch does shows that it reached it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class TouchWalkTest {

    @After
    public void finish() {
        BootRun.finishAll();
    }

    @Test
    public void everyWayInFromTheStartIsReachedByTouch() throws Exception {
        Activity splash = BootRun.start(SplashActivity.class);
        // Lets work the splash posted run before the consent button is looked up and tapped.
        BootRun.advance(500);
        tap(splash.findViewById(R.id.dt_provision_accept));
        // After consent, 2 s of looper time lets the splash request Home, which followNext then
        // builds up to resumed.
        BootRun.advance(2000);
        HomeActivity home = (HomeActivity) BootRun.followNext();
        ViewPager pager = home.findViewById(R.id.home_page_switcher);
        TabLayout tabs = home.findViewById(R.id.home_bottom_tab);

        // Tab 1 must move the pager to page 1; the scan and login controls are then looked up on
        // Home.
        tap(tabs.getTabAt(1).view);
        assertEquals(1, pager.getCurrentItem());
        View scan = home.findViewById(R.id.personal_scan);
        tap(scan);
        Activity capture = BootRun.followNext();
        assertTrue(capture instanceof CaptureActivity);
        tap(capture.findViewById(R.id.scan_btn_album));
        // The album button's request is read from the capture activity's own shadow, and it must
        // be a content picker intent.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(capture).getNextStartedActivity().getAction());
        tap(capture.findViewById(R.id.scan_btn_back));
        assertTrue(capture.isFinishing());

        tap(home.findViewById(R.id.personal_login_container));
        Activity login = BootRun.followNext();
        assertTrue(login instanceof UserTransparentLoginActivity);
        // The id comes from the login library's R class, not the app's.
        View account = waitForView(login, com.ali.user.mobile.ui.ext.R.id.aliuser_login_account_et);
        tap(account);
        assertTrue(account.hasFocus());
        ((EditText) account).setText("walker07");
        // The first press of the next button moves from the account step to the password step; the
        // password field is looked up only after it.
        tap(login.findViewById(com.ali.user.mobile.ui.ext.R.id.aliuser_recommend_login_next_btn));
        View password = login.findViewById(com.ali.user.mobile.ui.ext.R.id.aliuser_login_password_et);
        tap(password);
        ((EditText) password).setText("secret-7");
        tap(login.findViewById(com.ali.user.mobile.ui.ext.R.id.aliuser_recommend_login_next_btn));
        // The second press signs in and the login page finishes.
        assertTrue(LoginFacade.getInstance().isLogin());
        assertTrue(login.isFinishing());

        TextView loginText = home.findViewById(R.id.tv_login_in_out);
        // After sign-in the label shows the logout string, and tapping the same container opens
        // the sign-out dialog instead of the login page.
        assertEquals(home.getString(R.string.dt_personal_logout), loginText.getText().toString());
        tap(home.findViewById(R.id.personal_login_container));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Here the dialog's negative button is what signs out: the dialog closes, the session ends
        // and the label goes back to the login string.
        tap(dialog.findViewById(R.id.negative));
        assertFalse(dialog.isShowing());
        assertFalse(LoginFacade.getInstance().isLogin());
        assertEquals(home.getString(R.string.dt_personal_login), loginText.getText().toString());

        tap(tabs.getTabAt(0).view);
        assertEquals(0, pager.getCurrentItem());
    }

    /** Touches the view's centre, after checking that it shows, has a size and lies on the screen. */
    private static void tap(View view) {
        assertNotNull(view);
        settle(view.getRootView());
        // Name used in failure messages; a view without an id falls back to toString(), because
        // getResourceEntryName throws for an id that has no resource.
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " shows", view.isShown());
        assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        Rect onScreen = new Rect();
        View root = view.getRootView();
        // getGlobalVisibleRect gives only the unclipped part, so comparing its size with the
        // view's own size rejects a view that is partly hidden, and the containment check rejects
        // one that runs past the window; a 200 px wide view clipped to 150 px fails.
        assertTrue(name + " lies on the screen", view.getGlobalVisibleRect(onScreen)
                && onScreen.width() == view.getWidth() && onScreen.height() == view.getHeight()
                && new Rect(0, 0, root.getWidth(), root.getHeight()).contains(onScreen));
        int[] place = new int[2];
        // Window coordinates match the space of the root view the events are sent to.
        view.getLocationInWindow(place);
        float x = place[0] + view.getWidth() / 2f;
        float y = place[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time; the up event is stamped 50 ms later, with no meta
        // state.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing runs the click handlers and anything they posted before the next check.
        BootRun.advance(500);
        settle(root);
    }

    /** Lays out and draws the window once, so that scrolls and page changes come to rest. */
    private static void settle(View root) {
        // The bitmap matches the root's size; createBitmap throws if the root has not been laid
        // out to a non-zero width and height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        BootRun.advance(500);
    }

    /** The sign-in page opens after a background check; waits up to 5 s for its view. */
    private static View waitForView(Activity activity, int id) throws Exception {
        // The view is looked up again after the wait, since runUntil only reports whether the
        // condition came true.
        assertTrue(BootRun.runUntil(() -> activity.findViewById(id) != null, 5000));
        return activity.findViewById(id);
    }
}
