/*
 * Runs LoginTask once and checks what it sets up. AliUserLogin's appearance extensions must point
 * at the small login and small recommend fragments, and a login made through the Login SDK must
 * reach a listener registered on LoginFacade exactly once. The extensions are cleared first, so
 * the assertions show the task set them.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.login.ui.small.AliUserRecommendSmallFragment;
import com.ali.user.mobile.login.ui.small.AliUserSmallLoginFragment;
import com.brilevan.treasure.base.login.LoginFacade;
import com.brilevan.treasure.base.login.LoginListener;
import com.taobao.login4android.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

    @Test
    public void taskKgSetsUpTheSessionEventsAndTheLoginPages() {
        AppContext.getInstance().attach(RuntimeEnvironment.getApplication());
        AliUserLogin.mAppreanceExtentions = null;
        new LoginTask().execute();

        assertEquals(AliUserSmallLoginFragment.class, AliUserLogin.mAppreanceExtentions.getSmallUserLoginFragment());
        assertEquals(AliUserRecommendSmallFragment.class, AliUserLogin.mAppreanceExtentions.getSmallRecommendLoginFragmemt());

        final List<String> events = new ArrayList<>();
        LoginListener listener = new LoginListener() {
            @Override
            public void onLogin() {
                // The user id is read inside the callback, so the test also checks that
                // LoginFacade already knows the new user when onLogin fires.
                events.add("login " + LoginFacade.getInstance().getUserId());
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }
        };
        LoginFacade.getInstance().registerLoginListener(listener);
        Login.loginWithAccount("runner1");
        // The looper is idled so that any event posted to the main thread is delivered before the
        // listener is removed. Unregistering keeps it from collecting events in later tests.
        shadowOf(Looper.getMainLooper()).idle();
        LoginFacade.getInstance().unregisterLoginListener(listener);
        // Exactly one login and no logout must be seen, and the user id must be the one Login
        // itself reports.
        assertEquals("[login " + Login.getUserId() + "]", events.toString());
    }
}
