/*
 * Checks TimerManager's box countdown across logout, login and repeated reads, and checks that a
 * zero-length TickCountDownTimer finishes once. walkerWithBox attaches the application, signs in,
 * installs a fresh process-wide TimerManager and sets a 60 s box. The tests then advance the
 * main-looper clock and read the remaining time through getBoxTime, using the helpers in
 * TimerRecordManagerTest.
 */
package com.brilevan.treasure.pedometer;

import static com.brilevan.treasure.pedometer.TimerRecordManagerTest.freshInstance;
import static com.brilevan.treasure.pedometer.TimerRecordManagerTest.idle;
import static com.brilevan.treasure.pedometer.TimerRecordManagerTest.time;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.taobao.login4android.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.boot.AppContext;

@RunWith(RobolectricTestRunner.class)
public class TimerManagerTest {

    @Test
    public void logoutPausesTheBoxAndLoginResumesIt() throws Exception {
        TimerManager manager = walkerWithBox();
        idle(Duration.ofSeconds(10));

        Login.logout();
        idle(Duration.ofSeconds(30));
        Login.loginWithAccount("walker");
        idle(Duration.ZERO);

        // 10 s elapse while signed in and 30 s while signed out; only the first 10 s count, so 60
        // − 10 = 50.
        assertEquals("50", time(manager.getBoxTime("{\"round\":\"1\"}")));
    }

    /** Signs in as walker and sets a 60 s box. */
    private static TimerManager walkerWithBox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().attach(app);
        Login.init(app);
        Login.loginWithAccount("walker");
        // Lets the login events be delivered before the manager is created, so the new manager
        // starts with walker already signed in.
        idle(Duration.ZERO);
        TimerManager manager = freshInstance(TimerManager.class);
        manager.setBoxTime("{\"time\":\"60\"}");
        return manager;
    }

    @Test
    public void pollingTheBoxDoesNotHoldItsCountdown() throws Exception {
        TimerManager manager = walkerWithBox();
        // 20 reads at 500 ms intervals cover 10 s; reading must neither restart nor pause the box,
        // so 60 − 10 = 50 remains.
        for (int i = 0; i < 20; i++) {
            idle(Duration.ofMillis(500));
            manager.getBoxTime("{\"round\":\"1\"}");
        }

        assertEquals("50", time(manager.getBoxTime("{\"round\":\"1\"}")));
    }

    @Test
    public void nextUserDoesNotGetThePreviousUsersBox() throws Exception {
        TimerManager manager = walkerWithBox();
        idle(Duration.ofSeconds(10));
        Login.logout();
        Login.loginWithAccount("runner");
        idle(Duration.ZERO);

        // The next user has no box of their own, so the read answers "-1" and not the 50 s left on
        // walker's box.
        assertEquals("-1", time(manager.getBoxTime("{\"round\":\"1\"}")));
    }

    @Test
    public void zeroDurationTimerFinishesOnce() {
        int[] finished = new int[1];
        new TickCountDownTimer(0, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        }.start();
        // A zero duration with a 1000 ms interval: after 2 s onFinish must have run exactly once,
        // not once per tick.
        idle(Duration.ofSeconds(2));

        assertEquals(1, finished[0]);
    }
}
