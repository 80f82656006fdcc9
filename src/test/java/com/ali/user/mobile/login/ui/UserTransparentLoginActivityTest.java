/*
 * End-to-end tests of the login activity's pages. They rely on LoginScreensTestBase, which builds
 * the activity from the intent the login facade starts and polls until the page with a given tag
 * has a view. The page that opens first depends on what earlier steps of the same test left
 * behind: an account remembered by signInWithPassword, launch info cached in preferences, a line
 * number on the telephony shadow, or an extra on a new intent. Each test types into fields and
 * clicks buttons, then checks the login state, the nick, toasts and whether the activity is
 * finishing.
 */
package com.ali.user.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.AlertDialog;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.ali.user.mobile.login.LoginDataRepository;
import com.taobao.android.sso.v2.launch.SsoLogin;

import com.ali.user.mobile.login.ui.small.AliUserRecommendSmallFragment;
import com.ali.user.mobile.ui.ext.R;
import com.brilevan.treasure.base.login.LoginFacade;
import com.brilevan.treasure.mine.PersonalProfileFragment;
import com.taobao.login4android.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserTransparentLoginActivityTest extends LoginScreensTestBase {

    @Test
    public void fromTheProfileTabANewUserSignsInAndTheProfileShowsTheUser() {
        // Clicking the profile tab's login container starts the login activity, which is then
        // built from that started intent.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PersonalProfileFragment profile = new PersonalProfileFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();
        profile.getView().findViewById(com.brilevan.treasure.R.id.personal_login_container).performClick();
        UserTransparentLoginActivity activity = Robolectric.buildActivity(UserTransparentLoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AliUserRecommendSmallFragment page = waitForPage(activity, "aliuser_recommend_login");

        // Next with an empty account only shows the empty-account toast and keeps the password row
        // hidden.
        click(page, R.id.aliuser_recommend_login_next_btn);
        assertEquals(app.getString(R.string.aliuser_account_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(page, R.id.aliuser_login_password_rl));

        // For an account that is not a mobile number, next reveals the password row, and a second
        // next with the password signs in.
        type(page, R.id.aliuser_login_account_et, "walker01");
        click(page, R.id.aliuser_recommend_login_next_btn);
        assertEquals(View.VISIBLE, visibility(page, R.id.aliuser_login_password_rl));
        type(page, R.id.aliuser_login_password_et, "secret-1");
        click(page, R.id.aliuser_recommend_login_next_btn);

        // Signing in finishes the activity, and the profile fragment, still attached, shows the
        // logged-in user-name text.
        assertTrue(LoginFacade.getInstance().isLogin());
        assertEquals("walker01", Login.getNick());
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(com.brilevan.treasure.R.string.dt_personal_user_name_login),
                ((TextView) profile.getView().findViewById(com.brilevan.treasure.R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void returningUserGetsThePasswordPageAndAWrongPasswordIsRefused() {
        // Signing in and then out leaves walker02 remembered, so the next open goes straight to
        // the password page with the account shown as w***2.
        signInWithPassword("walker02", "secret-2");

        UserTransparentLoginActivity activity = openLogin();
        AliUserLoginFragment pwdPage = waitForPage(activity, "aliuser_user_login");
        assertEquals("w***2", text(pwdPage, R.id.aliuser_login_history_account_tv));
        // The agreement checkbox is ticked first. A wrong password leaves the user signed out,
        // while the right one on the same page signs in.
        click(pwdPage, R.id.aliuser_reg_checkbox);
        type(pwdPage, R.id.aliuser_login_password_et, "not-it");
        click(pwdPage, R.id.aliuser_login_login_btn);
        assertFalse(LoginFacade.getInstance().isLogin());

        type(pwdPage, R.id.aliuser_login_password_et, "secret-2");
        click(pwdPage, R.id.aliuser_login_login_btn);
        assertTrue(LoginFacade.getInstance().isLogin());
        assertEquals("walker02", Login.getNick());
    }

    @Test
    public void smsLoginGoesFromTheMobilePageToTheCodePage() {
        UserTransparentLoginActivity first = openLogin();
        AliUserRecommendSmallFragment recommend = waitForPage(first, "aliuser_recommend_login");
        // For an 11-digit mobile, next fills the tips line with the number masked as 138****1111,
        // and a second next opens the code page.
        type(recommend, R.id.aliuser_login_account_et, "13800001111");
        click(recommend, R.id.aliuser_recommend_login_next_btn);
        assertEquals("验证码将发送到 138****1111 ", text(recommend, R.id.aliuser_recommend_tips_tv));
        click(recommend, R.id.aliuser_recommend_login_next_btn);
        AliUserSMSLoginVerificationFragment codePage = waitForPage(first, "aliuser_sms_login_verify");
        // The code comes from LoginDataRepository's record of the last code sent to that mobile.
        type(codePage, R.id.aliuser_sms_code_et, LoginDataRepository.getInstance().lastSmsCode("13800001111"));
        click(codePage, R.id.aliuser_login_login_btn);
        assertTrue(LoginFacade.getInstance().isLogin());
        LoginFacade.getInstance().logout();
        idle();

        // the remembered mobile has no password, so the SMS page opens with it
        UserTransparentLoginActivity activity = openLogin();
        AliUserMobileLoginFragment mobilePage = waitForPage(activity, "aliuser_mobile_login");
        assertEquals("13800001111", text(mobilePage, R.id.aliuser_login_mobile_et));
        click(mobilePage, R.id.aliuser_reg_checkbox);
        click(mobilePage, R.id.aliuser_login_login_btn);
        codePage = waitForPage(activity, "aliuser_sms_login_verify");
        String code = LoginDataRepository.getInstance().lastSmsCode("13800001111");
        // Changes only the first digit, to 1 if it was 0 and to 0 otherwise, so the code is always
        // wrong; for example 482913 becomes 082913.
        type(codePage, R.id.aliuser_sms_code_et, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        click(codePage, R.id.aliuser_login_login_btn);
        assertFalse(LoginFacade.getInstance().isLogin());
        type(codePage, R.id.aliuser_sms_code_et, code);
        click(codePage, R.id.aliuser_login_login_btn);
        assertTrue(LoginFacade.getInstance().isLogin());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alipayHistoryPageShowsTheMaskedAccountAndItsSwitches() {
        signInWithPassword("13800002222", "secret-3");
        // A resolver for the auth intent, plus cached history launch info that ranks alipay first,
        // makes the history page of that type open for the remembered mobile.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(SsoLogin.ACTION_ALIPAY_AUTH), new ResolveInfo());
        cacheLaunchInfo(true, "{\"returnValue\":{\"sortedRecommendLoginTypes\":[\"alipay\",\"pwd\"]}}");

        UserTransparentLoginActivity activity = openLogin();
        Fragment page = waitForPage(activity, "aliuser_alipay_history");
        assertEquals("138****2222", text(page, R.id.aliuser_login_account_tv));
        // Here the more-login switch is shown and the password switch is hidden. The more menu has
        // two entries, and the first one opens the password page.
        assertEquals(View.VISIBLE, visibility(page, R.id.aliuser_login_switch_more_login));
        assertEquals(View.GONE, visibility(page, R.id.aliuser_login_switch_pwdlogin));

        click(page, R.id.aliuser_login_switch_more_login);
        ViewGroup menu = (ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag("Page_history_alipay_poplogin").getView();
        assertEquals(2, menu.getChildCount());
        menu.getChildAt(0).performClick();
        waitForPage(activity, "aliuser_user_login");
    }

    @Test
    public void backAndCloseEndTheFlowWithTheCancelBroadcast() {
        // Collects each cancel action sent through LocalBroadcastManager, so that back and close
        // can be counted separately.
        final List<String> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        }, new IntentFilter("com.ali.user.sdk.login.CANCEL"));
        UserTransparentLoginActivity activity = openLogin();
        Fragment page = waitForPage(activity, "aliuser_recommend_login");
        // The first page shows no back link, so a back press ends the whole flow with one cancel
        // broadcast and the activity finishing.
        assertEquals(View.GONE, visibility(page, R.id.aliuser_dialog_title_back_tv));

        activity.onBackPressed();
        // Running 100 ms of looper time lets work posted for that span run before the checks.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("[com.ali.user.sdk.login.CANCEL]", local.toString());
        assertTrue(activity.isFinishing());

        activity = openLogin();
        page = waitForPage(activity, "aliuser_recommend_login");
        // The close link ends a second open in the same way, for two broadcasts in total, with no
        // one signed in.
        click(page, R.id.aliuser_dialog_title_cancel_tv);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, local.size());
        assertTrue(activity.isFinishing());
        assertFalse(LoginFacade.getInstance().isLogin());
    }

    @Test
    public void aNewIntentReplacesTheOpenPages() {
        signInWithPassword("walker03", "secret-4");
        UserTransparentLoginActivity activity = openLogin();
        waitForPage(activity, "aliuser_user_login");

        // A new intent carrying a number replaces the password page with the one-key page, leaving
        // one page on the stack and the activity open.
        Intent again = new Intent(activity, UserTransparentLoginActivity.class).putExtra("number", "139****0000");
        activity.onNewIntent(again);
        waitForPage(activity, "aliuser_onekey_login");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("aliuser_user_login"));
        assertEquals(1, activity.getStackSize());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void oneKeyPageRegistersANewNumberThenSignsItInDirectly() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With a line number set on the telephony shadow, the first open shows the one-key page
        // with the number masked as 139****3333.
        shadowOf(tm).setLine1Number("13900003333");
        UserTransparentLoginActivity activity = openLogin();
        Fragment page = waitForPage(activity, "aliuser_onekey_login");
        assertEquals("139****3333", text(page, R.id.aliuser_onekey_number_tv));
        click(page, R.id.aliuser_reg_checkbox);
        // On the first tap the user stays signed out and a register dialog is shown. Its positive
        // button signs in with the number as the nick.
        click(page, R.id.aliuser_onekey_login_btn);
        assertFalse(LoginFacade.getInstance().isLogin());
        AlertDialog register = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Page_onekey_poplogin")).getDialog();
        register.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("13900003333", Login.getNick());
        LoginFacade.getInstance().logout();
        idle();

        // After logout the same number signs in on the first tap, with no dialog, and the activity
        // finishes.
        activity = openLogin();
        page = waitForPage(activity, "aliuser_onekey_login");
        click(page, R.id.aliuser_reg_checkbox);
        click(page, R.id.aliuser_onekey_login_btn);
        assertEquals("13900003333", Login.getNick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facePageOpensWhenRankedFirstAndSwitchesToOtherModes() {
        signInWithPassword("13800004444", "secret-5");
        // Launch info that ranks face first, with verify set in loginValidators, opens the face
        // page for the remembered mobile.
        cacheLaunchInfo(true, "{\"returnValue\":{\"sortedRecommendLoginTypes\":[\"face\",\"pwd\"],"
                + "\"loginValidators\":{\"verify\":true}}}");

        UserTransparentLoginActivity activity = openLogin();
        Fragment page = waitForPage(activity, "aliuser_face_login");
        assertEquals("138****4444", text(page, R.id.aliuser_login_account_tv));
        assertEquals(View.VISIBLE, visibility(page, R.id.aliuser_login_switch_more_login));
        click(page, R.id.aliuser_reg_checkbox);
        // The scan button shows the face-check toast and does not sign in.
        click(page, R.id.aliuser_scan_login_btn);
        assertEquals("face check did not pass", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginFacade.getInstance().isLogin());

        click(page, R.id.aliuser_login_switch_more_login);
        ViewGroup menu = (ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag("Page_history_face_poplogin").getView();
        // The second entry of the more menu opens the mobile page used for SMS login.
        menu.getChildAt(1).performClick();
        waitForPage(activity, "aliuser_mobile_login");
    }
}
