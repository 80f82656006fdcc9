/*
 * Hosts PersonalProfileFragment directly in a plain FragmentActivity, with no pager. It checks
 * page tracking, the login and logout flow started from the login container, the two buttons of
 * the logout dialog, and the scan button. setUp resets the tracked page name to "none", so a
 * "Page_Mine" seen later can only come from the fragment. Session changes are made with
 * Login.loginWithAccount or the dialog and take effect once the main looper idles.
 */
package com.brilevan.treasure.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.brilevan.treasure.R;
import com.brilevan.treasure.base.login.LoginFacade;
import com.taobao.login4android.Login;

import com.taobao.live.scan.CaptureActivity;
import com.ut.mini.UTAnalytics;
import com.ut.mini.k;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.boot.AppContext;

@RunWith(RobolectricTestRunner.class)
public class PersonalProfileFragmentTest {

    private Application app;
    private PersonalProfileFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().attach(app);
        LoginFacade.init(app);
        // Resets the page name so a value left from another test cannot satisfy the first test.
        UTAnalytics.getInstance().getDefaultTracker().updatePageName(null, "none");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new PersonalProfileFragment();
        // commitNow attaches the fragment and builds its views at once, so text and findViewById
        // work right away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private String text(int id) {
        return ((TextView) fragment.findViewById(id)).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** added outside a pager and never hidden, the profile counts as shown and tracks its page. */
    @Test
    public void addedOutsideAPagerTheProfileAppears() {
        assertEquals("Page_Mine", k.getInstance().getCurrentPageName());
    }

    @Test
    public void loginThenQuitFollowsTheSession() {
        assertEquals(app.getString(R.string.dt_personal_user_name_logout), text(R.id.tv_user_name));
        assertEquals(app.getString(R.string.dt_personal_login), text(R.id.tv_login_in_out));

        // logged out: the tap opens the sign-in page
        fragment.findViewById(R.id.personal_login_container).performClick();
        // Logged out, a tap on the container starts the sign-in activity instead of opening a
        // dialog.
        Intent loginPage = shadowOf(app).getNextStartedActivity();
        assertNotNull(loginPage);
        assertEquals("com.ali.user.mobile.login.ui.UserTransparentLoginActivity", loginPage.getComponent().getClassName());

        // the sign-in page opens the session; the profile refreshes on the SDK broadcast
        Login.loginWithAccount("walker01");
        // The profile updates only after the looper delivers the SDK's login broadcast.
        idle();
        assertEquals(app.getString(R.string.dt_personal_user_name_login), text(R.id.tv_user_name));
        assertEquals(app.getString(R.string.dt_personal_logout), text(R.id.tv_login_in_out));

        // logged in: the tap asks first, "quit" logs out
        fragment.findViewById(R.id.personal_login_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dt_personal_logout_dialog_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        TextView quit = dialog.findViewById(R.id.negative);
        assertEquals(app.getString(R.string.dt_common_quit), quit.getText().toString());
        // The negative button, labelled quit, logs out, closes the dialog and returns the texts to
        // their logged-out values.
        quit.performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertFalse(LoginFacade.getInstance().isLogin());
        assertEquals(app.getString(R.string.dt_personal_user_name_logout), text(R.id.tv_user_name));
        assertEquals(app.getString(R.string.dt_personal_login), text(R.id.tv_login_in_out));
    }

    @Test
    public void cancelKeepsTheSession() {
        Login.loginWithAccount("walker02");
        idle();
        fragment.findViewById(R.id.personal_login_container).performClick();
        // The positive button closes the dialog and keeps the session.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        idle();

        assertTrue(LoginFacade.getInstance().isLogin());
        assertEquals(app.getString(R.string.dt_personal_logout), text(R.id.tv_login_in_out));
    }

    @Test
    public void scanButtonOpensTheScanner() {
        fragment.findViewById(R.id.personal_scan).performClick();
        // Compares the class that the started intent resolves to through the package manager.
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().resolveActivity(app.getPackageManager()).getClassName());
    }
}
