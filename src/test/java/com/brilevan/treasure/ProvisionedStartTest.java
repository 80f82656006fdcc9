/*
 * Checks a start of the application with its provision flag already set: it waits until each id in
 * HEAD plus "jz" and "ka" has a finished entry, checks their finish order and which ones ran on
 * the test's own thread, then opens the splash, follows it to Home and waits for "kf", "kj" and
 * "kl". It then signs in and out and waits for the matching task ids, the "AccsHelper" log line
 * and the channel state. All order checks read BootRun.tasks(), which lists entries from the
 * "TaskResultHandler" log in the order they finished.
 */
package com.brilevan.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.brilevan.treasure.home.HomeActivity;
import com.brilevan.treasure.splash.SplashActivity;
import com.taobao.accs.AccsChannel;
import com.taobao.login4android.Login;
import com.tmall.wireless.disguiser.interceptors.MockInterceptor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import anetwork.channel.interceptor.InterceptorManager;

/**
 * A start of an app that was provisioned before: head and tail groups run at create, the idle
 * groups once the first screen after the splash is idle; login and logout run their groups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProvisionedStartTest.ProvisionedApp.class)
public class ProvisionedStartTest {

    /** The real application on a device where the first-run consent was given earlier. */
    public static class ProvisionedApp extends DtApplication {
        @Override
        protected void attachBaseContext(Context base) {
            // Writes the flag into the same preferences file and key before
            // super.attachBaseContext, so any code the application runs from then on already reads
            // the app as provisioned; commit() writes synchronously, so the value is stored before
            // the super call.
            base.getSharedPreferences("seg_app", Context.MODE_PRIVATE).edit()
                    .putBoolean("dt_provision_state", true).commit();
            super.attachBaseContext(base);
        }
    }

    /**
     * Ids that must all have finished before the splash opens; every one of them except "kt" must
     * also finish after "kt", as the loop below the wait checks.
     */
    private static final String[] HEAD = {"kt", "kk", "kc", "ke", "ko", "km", "kd", "kb", "kh", "kn", "kg",
            "kq", "kr", "ks", "ki"};

    @After
    public void finish() {
        BootRun.finishAll();
    }

    @Test
    public void bootsInGraphOrderAndSplashOpensHome() throws Exception {
        final String main = Thread.currentThread().getName();
        // Polls up to 10 s of wall time, idling the main looper 100 ms per step, so both
        // looper-posted work and tasks finishing on other threads get to log; "jz" and "ka" are
        // required here although they are not in HEAD.
        assertTrue(BootRun.runUntil(() -> {
            List<String> tasks = BootRun.tasks();
            for (String id : HEAD) {
                if (BootRun.indexOf(tasks, id) < 0) {
                    return false;
                }
            }
            return BootRun.indexOf(tasks, "jz") >= 0 && BootRun.indexOf(tasks, "ka") >= 0;
        }, 10000));
        List<String> atCreate = BootRun.tasks();
        // "kf" must not have finished yet; it is expected only after Home opens, which the check
        // against atHome below confirms.
        assertEquals(-1, BootRun.indexOf(atCreate, "kf"));
        assertTrue(atCreate.contains("kt@" + main));
        for (String id : HEAD) {
            if (!id.equals("kt")) {
                assertBefore(atCreate, "kt", id);
            }
        }
        // Each of these three entries must carry the test thread's name, which means it finished
        // on the thread the main looper runs on.
        for (String immediate : new String[]{"kq", "kr", "ks"}) {
            assertTrue(atCreate.contains(immediate + "@" + main));
        }
        // Each pair must finish in the stated order; assertBefore also fails when the first id is
        // missing.
        assertBefore(atCreate, "kk", "kb");
        assertBefore(atCreate, "kb", "kh");
        assertBefore(atCreate, "kb", "kn");
        assertBefore(atCreate, "kh", "kg");
        assertBefore(atCreate, "ks", "ki");

        BootRun.start(SplashActivity.class);
        BootRun.advance(1000);
        Activity home = BootRun.followNext();
        assertTrue(home instanceof HomeActivity);
        // Because tasks() is in finish order, any id found at an index of at least this count
        // finished after Home opened; with 17 entries here, "kf" at index 17 or later passes.
        int atHome = BootRun.tasks().size();

        assertTrue(BootRun.runUntil(() -> BootRun.indexOf(BootRun.tasks(), "kl") >= 0, 20000));
        List<String> all = BootRun.tasks();
        assertTrue(BootRun.indexOf(all, "kf") >= atHome && BootRun.indexOf(all, "kj") >= atHome);
        assertBefore(all, "kj", "kl");
        // The failure message prints the failed entries together with their throwables.
        assertTrue(BootRun.failed().toString(), BootRun.failed().isEmpty());
        // the debug build's network-mock kit is on the request chain (AppInitTask "jz")
        boolean mockKit = false;
        // Scans the whole request chain by index, so the mock interceptor may sit at any position.
        for (int i = 0; i < InterceptorManager.getSize(); i++) {
            mockKit |= InterceptorManager.getInterceptor(i) instanceof MockInterceptor;
        }
        assertTrue(mockKit);

        Login.loginWithAccount("alice");
        // The exact line "AccsHelper" logs once its refresh sees the signed-in user id with bound
        // = true; the user id is read right after the login call.
        String bound = "refresh: user = " + Login.getUserId() + ", bound = true";
        assertTrue(BootRun.runUntil(() -> BootRun.indexOf(BootRun.tasks(), "ky") >= 0
                && ShadowLog.getLogsForTag("AccsHelper").stream().anyMatch(item -> item.msg.equals(bound)), 5000));
        Login.logout();
        // After logout, both "kv" must finish and the channel must reach CLOSED within 5 s of
        // polling.
        assertTrue(BootRun.runUntil(() -> BootRun.indexOf(BootRun.tasks(), "kv") >= 0
                && AccsChannel.getInstance().getState() == AccsChannel.State.CLOSED, 5000));
    }

    /**
     * Passes only when first is present and strictly earlier; a missing second gives -1, so the
     * comparison fails as well, and the message shows the whole list.
     */
    private static void assertBefore(List<String> tasks, String first, String second) {
        assertTrue(first + " before " + second + " in " + tasks,
                BootRun.indexOf(tasks, first) >= 0 && BootRun.indexOf(tasks, first) < BootRun.indexOf(tasks, second));
    }
}
