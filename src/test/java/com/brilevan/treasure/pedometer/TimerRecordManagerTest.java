/*
 * Checks TimerRecordManager's boxes, which are kept per user and per biz, and holds the static
 * helpers that the other timer and bridge tests import. setUp attaches the application, registers
 * the time service, signs in as walker and installs a fresh manager. Each test sets a box from a
 * JSON string, moves the looper clock or the stored start, and parses the "time" field from the
 * reply.
 */
package com.brilevan.treasure.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.brilevan.treasure.base.service.ServiceContext;
import com.taobao.login4android.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;

import app.boot.AppContext;
import app.boot.DataStore;
import app.boot.TimeService;
import app.boot.TimeServiceImpl;

@RunWith(RobolectricTestRunner.class)
public class TimerRecordManagerTest {

    private TimerRecordManager manager;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().attach(app);
        ServiceContext.getInstance().initWithApplication(app);
        ServiceContext.getInstance().registerService(TimeService.class.getName(), new TimeServiceImpl());
        Login.init(app);
        Login.loginWithAccount("walker");
        idle(Duration.ZERO);
        manager = freshInstance(TimerRecordManager.class);
    }

    /** The managers are process-wide; each test's application gets one created on it. */
    static <T> T freshInstance(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T instance = constructor.newInstance();
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, instance);
        return instance;
    }

    /**
     * With a paused Robolectric looper, this moves the main clock forward and runs every task due
     * by then; Duration.ZERO runs only the tasks already due.
     */
    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Only the "time" field is read from the reply; it is null if the reply has no such field.
     */
    static String time(String json) {
        return JSON.parseObject(json, TLGoldTimerJsModel.class).time;
    }

    @Test
    public void boxCountsDownForTheUserAndLoggedOutGetsMinusOne() {
        manager.setBoxTime("{\"biz\":\"walk\",\"time\":\"300\",\"round\":\"1\",\"type\":\"count\"}");
        idle(Duration.ofSeconds(120));

        // The read asks for round "2" yet still gets 300 − 120 = 180 from the box set for round 1.
        assertEquals("180", time(manager.getBoxTime("{\"biz\":\"walk\",\"round\":\"2\"}")));

        Login.logout();
        idle(Duration.ZERO);
        // Once signed out, the same biz answers "-1".
        assertEquals("-1", time(manager.getBoxTime("{\"biz\":\"walk\"}")));
    }

    @Test
    public void durationBoxIsRoundMinusElapsedServerTime() {
        manager.setBoxTime("{\"biz\":\"sign\",\"time\":\"300\",\"type\":\"duration\"}");
        // The round's start, as the server's time counts it, lies two minutes back.
        String startKey = "TIMER_RECORDER_" + Login.getUserId() + "_sign_duration";
        // Moves the stored start back by 120000 ms (starting from 0 if none is stored), so the box
        // reads 300 − 120 = 180 without advancing the clock.
        DataStore.putLong("timer_seg", startKey, DataStore.getLong("timer_seg", startKey, 0) - 120000);

        assertEquals("180", time(manager.getBoxTime("{\"biz\":\"sign\",\"type\":\"duration\"}")));
    }

    @Test
    public void replacedRecorderDoesNotWipeTheNewBox() {
        manager.setBoxTime("{\"biz\":\"walk\",\"time\":\"2\"}");
        manager.setBoxTime("{\"biz\":\"walk\",\"time\":\"100\"}");
        // After 5 s the replaced 2 s box would have expired; its expiry must not clear the record
        // of the 100 s box, which should show 100 − 5 = 95.
        idle(Duration.ofSeconds(5));

        String stored = DataStore.getString("timer_seg", "TIMER_RECORDER_" + Login.getUserId() + "_walk");
        assertEquals("100", time(stored));
        assertEquals("95", time(manager.getBoxTime("{\"biz\":\"walk\"}")));
    }
}
