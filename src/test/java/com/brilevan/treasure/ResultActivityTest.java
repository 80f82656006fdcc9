/*
 * Opens ResultActivity with different sets of sign-in result extras and checks what each does to
 * the login session, to the latest toast or to a broadcast, and that the activity is finishing
 * afterwards. Setup attaches the application to AppContext and initializes LoginFacade before any
 * activity is built, so LoginFacade.getInstance() can be asked about the session.
 */
package com.brilevan.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.brilevan.treasure.base.login.LoginFacade;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.boot.AppContext;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().attach(app);
        LoginFacade.init(app);
    }

    /**
     * setup() drives the activity to resumed; idling the main looper afterwards runs any work it
     * posted, so its effects are in place before the asserts.
     */
    private ResultActivity open(Intent intent) {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void alipayAuthSuccessContinuesLoginAndTheSuccessBroadcastClosesIt() {
        // A "success" auth result with a token extra must sign in, and the token "payer-77" is
        // what Login.getNick() returns afterwards.
        ResultActivity activity = open(new Intent(app, ResultActivity.class)
                .putExtra(SsoLogin.KEY_AUTH_RESULT, "success").putExtra(SsoLogin.KEY_AUTH_TOKEN, "payer-77"));
        assertTrue(LoginFacade.getInstance().isLogin());
        assertEquals("payer-77", Login.getNick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ssoResultSignsInTheAccountItVouchesFor() {
        // The login id that comes with the SSO token, not the token itself, becomes the nick:
        // "buyer-8".
        ResultActivity activity = open(new Intent(app, ResultActivity.class)
                .putExtra(SsoLogin.KEY_SSO_TOKEN, "tok").putExtra(SsoLogin.KEY_SSO_LOGIN_ID, "buyer-8"));
        assertEquals("buyer-8", Login.getNick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ssoFailureToastsAndFinishes() {
        // An intent with no extras at all is handled as a failed SSO: the failure text is toasted,
        // the activity finishes and no session exists.
        ResultActivity activity = open(new Intent(app, ResultActivity.class));
        assertEquals("手淘免登失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(LoginFacade.getInstance().isLogin());
    }

    @Test
    public void alipayCancelSendsTheCancelActionAndFinishes() {
        final List<String> actions = new ArrayList<>();
        // Registered on the application with the enum constant's name as the action; the list must
        // then hold exactly one delivery of that action.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter(LoginAction.NOTIFY_ALIPAY_SSO_CANCEL.name()));
        ResultActivity activity = open(new Intent(app, ResultActivity.class).putExtra(SsoLogin.KEY_AUTH_RESULT, "cancel"));
        assertEquals("[NOTIFY_ALIPAY_SSO_CANCEL]", actions.toString());
        assertTrue(activity.isFinishing());
    }
}
