package com.ali.user.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ali.user.mobile.login.ui.small.AliUserRecommendSmallFragment;
import com.ali.user.mobile.ui.ext.R;
import com.brilevan.treasure.base.login.LoginFacade;
import com.taobao.login4android.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserTransparentLoginActivityTest extends LoginScreensTestBase {

    @Test
    public void newUserSignsInWithAccountAndPasswordAndTheActivityCloses() {
        UserTransparentLoginActivity activity = openLogin();
        AliUserRecommendSmallFragment page = waitForPage(activity, "aliuser_recommend_login");

        click(page, R.id.aliuser_recommend_login_next_btn);
        assertEquals(app.getString(R.string.aliuser_account_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.getView().findViewById(R.id.aliuser_login_password_rl).getVisibility());

        type(page, R.id.aliuser_login_account_et, "walker01");
        click(page, R.id.aliuser_recommend_login_next_btn);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.aliuser_login_password_rl).getVisibility());
        type(page, R.id.aliuser_login_password_et, "secret-1");
        click(page, R.id.aliuser_recommend_login_next_btn);

        assertTrue(LoginFacade.getInstance().isLogin());
        assertEquals("walker01", Login.getNick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningUserGetsThePasswordPageAndAWrongPasswordIsRefused() {
        UserTransparentLoginActivity first = openLogin();
        AliUserRecommendSmallFragment page = waitForPage(first, "aliuser_recommend_login");
        type(page, R.id.aliuser_login_account_et, "walker02");
        click(page, R.id.aliuser_recommend_login_next_btn);
        type(page, R.id.aliuser_login_password_et, "secret-2");
        click(page, R.id.aliuser_recommend_login_next_btn);
        LoginFacade.getInstance().logout();
        idle();

        UserTransparentLoginActivity activity = openLogin();
        AliUserLoginFragment pwdPage = waitForPage(activity, "aliuser_user_login");
        assertEquals("w***2", ((android.widget.TextView) pwdPage.getView()
                .findViewById(R.id.aliuser_login_history_account_tv)).getText().toString());
        click(pwdPage, R.id.aliuser_reg_checkbox);
        type(pwdPage, R.id.aliuser_login_password_et, "not-it");
        click(pwdPage, R.id.aliuser_login_login_btn);
        assertFalse(LoginFacade.getInstance().isLogin());

        type(pwdPage, R.id.aliuser_login_password_et, "secret-2");
        click(pwdPage, R.id.aliuser_login_login_btn);
        assertTrue(LoginFacade.getInstance().isLogin());
        assertEquals("walker02", Login.getNick());
    }
}
