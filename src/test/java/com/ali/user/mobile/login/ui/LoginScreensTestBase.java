package com.ali.user.mobile.login.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.brilevan.treasure.base.login.LoginFacade;
import com.brilevan.treasure.common.login.LoginHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.boot.AppContext;

/** Opens the login screens the way the app does and waits for the background pre-check. */
public abstract class LoginScreensTestBase {

    protected Application app;

    @Before
    public void setUpLogin() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().attach(app);
        LoginFacade.init(app);
        LoginHelper.init();
    }

    /** LoginFacade.login(true) starts the login activity; it is created from that intent. */
    protected UserTransparentLoginActivity openLogin() {
        LoginFacade.getInstance().login(true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<UserTransparentLoginActivity> controller =
                Robolectric.buildActivity(UserTransparentLoginActivity.class, intent).setup();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (polling, 5 s at most) until the page with the tag shows its view. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T waitForPage(UserTransparentLoginActivity activity, String tag) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.getView() != null) {
                return (T) fragment;
            }
            Thread.yield();
        }
        throw new AssertionError("page " + tag + " did not open");
    }

    protected static void type(Fragment page, int id, String text) {
        ((TextView) page.getView().findViewById(id)).setText(text);
    }

    protected static void click(Fragment page, int id) {
        View view = page.getView().findViewById(id);
        view.performClick();
        idle();
    }

    protected static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    protected static int visibility(Fragment page, int id) {
        return page.getView().findViewById(id).getVisibility();
    }

    /** Signs in on the recommend page of a new user, in the mode the RPC stand-in recommends. */
    protected void signInWithPassword(String account, String password) {
        UserTransparentLoginActivity activity = openLogin();
        Fragment page = waitForPage(activity, "aliuser_recommend_login");
        type(page, com.ali.user.mobile.ui.ext.R.id.aliuser_login_account_et, account);
        click(page, com.ali.user.mobile.ui.ext.R.id.aliuser_recommend_login_next_btn);
        if (visibility(page, com.ali.user.mobile.ui.ext.R.id.aliuser_login_password_rl) != View.VISIBLE) {
            // a mobile is asked for SMS first; the left link switches to the password mode
            click(page, com.ali.user.mobile.ui.ext.R.id.aliuser_login_left_func_tv);
        }
        type(page, com.ali.user.mobile.ui.ext.R.id.aliuser_login_password_et, password);
        click(page, com.ali.user.mobile.ui.ext.R.id.aliuser_recommend_login_next_btn);
        LoginFacade.getInstance().logout();
        idle();
    }

    /** Caches a launch recommendation as the login activity stores it, valid for an hour. */
    protected void cacheLaunchInfo(boolean history, String json) {
        app.getSharedPreferences(history ? "getAppLaunch_history" : "getAppLaunch_first", 0).edit()
                .putString("data", json).putLong("expire_time", System.currentTimeMillis() / 1000 + 3600).commit();
    }
}
