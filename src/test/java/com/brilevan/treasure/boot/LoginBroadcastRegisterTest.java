/*
 * Drives LoginBroadcastRegister with real login SDK calls and records, in order, the event types
 * its listener receives. The owner BootListener's ready flag controls type 1. Each login gives a
 * 2. The first login that happens while ready also gives a 1 just before its 2, and a login made
 * before ready does not use up that 1. Logout gives 3. Broadcasts that are not LoginAction names,
 * and every broadcast after the receiver is disabled, give nothing.
 */
package com.brilevan.treasure.boot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brilevan.treasure.base.login.LoginFacade;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginBroadcastRegisterTest {

    private Application app;
    private BootListener owner;
    private LoginBroadcastRegister register;
    /**
     * Event types in arrival order; the assertions compare its toString.
     */
    private final List<Integer> types = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LoginFacade.init(app);
        owner = new BootListener();
        register = new LoginBroadcastRegister(owner);
        // The receiver is enabled before the listener is swapped in, so the listener field is read
        // when an event arrives rather than at registration.
        register.setLoginReceiverEnabled(true, app);
        register.listener = new LoginBroadcastRegister.LoginListener() {
            @Override
            public void onLoginEvent(int type) {
                types.add(type);
            }
        };
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLoginWhileReadyThenEveryLoginThenLogout() {
        owner.ready = true;
        Login.loginWithAccount("runner7");
        idle();
        Login.loginWithAccount("runner7");
        idle();
        LoginFacade.getInstance().logout();
        idle();
        // First login while ready gives 1 then 2, the second login gives 2, and logout gives 3.
        assertEquals("[1, 2, 2, 3]", types.toString());
    }

    @Test
    public void loginBeforeReadyLeavesTypeOneForALaterLogin() {
        Login.loginWithAccount("runner8");
        idle();
        owner.ready = true;
        Login.loginWithAccount("runner8");
        idle();
        // The login before ready gives only 2, and the later login while ready then gives 1 and 2.
        assertEquals("[2, 1, 2]", types.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void valueOfRefusesANameOutsideLoginAction() {
        // valueOf throws for a string that names no LoginAction constant.
        LoginAction.valueOf("com.ali.user.sdk.login.SUCCESS");
    }

    @Test
    public void onlyLoginActionNamesReachTheReceiver() {
        app.sendBroadcast(new Intent("com.ali.user.sdk.login.SUCCESS"));
        // A valid LoginAction name that still maps to no event type.
        app.sendBroadcast(new Intent(LoginAction.NOTIFY_ALIPAY_SSO_CANCEL.name()));
        idle();
        assertEquals("[]", types.toString());

        // Once disabled, even a real login produces no event.
        register.setLoginReceiverEnabled(false, app);
        Login.loginWithAccount("runner9");
        idle();
        assertEquals("[]", types.toString());
    }
}
