/*
 * Checks LoginFacade together with the login SDK: signing in with an account and signing out
 * change the session, reach a registered LoginListener in order and send a local success
 * broadcast, while a login without UI and without a session sends a local failure broadcast and
 * reaches no listener. Setup attaches the application to AppContext and initializes LoginFacade
 * before adding the listener; teardown removes the listener so it is not registered for the next
 * test.
 */
package com.brilevan.treasure.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.taobao.login4android.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.boot.AppContext;

@RunWith(RobolectricTestRunner.class)
public class LoginFacadeTest {

    private final List<String> events = new ArrayList<>();
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onLogin() {
            events.add("login");
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().attach(app);
        LoginFacade.init(app);
        LoginFacade.getInstance().registerLoginListener(listener);
    }

    @After
    public void tearDown() {
        LoginFacade.getInstance().unregisterLoginListener(listener);
    }

    /**
     * Registers on LocalBroadcastManager rather than the application, so only local broadcasts are
     * counted; it delivers through the main looper, which is why each action below is followed by
     * idling it.
     */
    private static List<String> localActions(String action) {
        final List<String> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return local;
    }

    @Test
    public void loginAndLogoutChangeSessionAndReachListenersAndLocalReceivers() {
        // Exactly one local success broadcast must arrive for one login.
        List<String> local = localActions("com.ali.user.sdk.login.SUCCESS");
        assertFalse(LoginFacade.getInstance().isLogin());

        Login.loginWithAccount("walker01");
        // Idling runs the posted local broadcasts and any other main-looper work before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LoginFacade.getInstance().isLogin());
        String userId = LoginFacade.getInstance().getUserId();
        assertNotNull(userId);
        assertEquals("walker01", Login.getNick());
        assertEquals(1, local.size());

        LoginFacade.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoginFacade.getInstance().isLogin());
        // After logout the facade reports no user id at all.
        assertNull(LoginFacade.getInstance().getUserId());
        assertEquals("[login, logout]", events.toString());

        // the same account keeps its user id on the next login
        Login.loginWithAccount("walker01");
        // The id saved from the first login must come back for the same account name.
        assertEquals(userId, LoginFacade.getInstance().getUserId());
    }

    @Test
    public void loginWithoutUiAndWithoutSessionFails() {
        List<String> local = localActions("com.ali.user.sdk.login.FAIL");

        // With false and no stored session, exactly one failure broadcast must arrive, no listener
        // event, and no session.
        LoginFacade.getInstance().login(false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, local.size());
        assertTrue(events.isEmpty());
        assertFalse(LoginFacade.getInstance().isLogin());
    }
}
