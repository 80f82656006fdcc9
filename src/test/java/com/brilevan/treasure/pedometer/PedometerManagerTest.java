/*
 * Checks that the pedometer SDK starts the way the app starts it. The boot-task test runs
 * PedometerTask and expects the four health proxies, an initialised SDK with a single
 * DefaultPedometer, and a single sensor listener; a screen-on broadcast then reaches the step
 * listener with a count of 0. The other test calls PedometerManager.init directly, feeds two
 * counter readings and expects each one to reach the listener, with the last one stored as today's
 * count. The listener pushes "count/trigger" strings into a blocking queue, which is polled with a
 * timeout because delivery can happen off the test thread.
 */
package com.brilevan.treasure.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;

import com.alibaba.health.pedometer.PedometerTestSupport;
import com.alibaba.health.pedometer.core.PedometerSDK;
import com.alibaba.health.pedometer.core.datasource.Pedometer;
import com.alibaba.health.pedometer.core.datasource.sdk.DefaultPedometer;
import com.alibaba.health.pedometer.core.datasource.sensor.core.StepRecordStorage;
import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.PermissionRequestProxy;
import com.alibaba.health.pedometer.core.proxy.ThreadExecutor;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.boot.PedometerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PedometerManagerTest {

    private Application app;
    private Sensor sensor;
    /**
     * Thread-safe hand-off from the SDK's callbacks; poll returns null on timeout, so a missing
     * event fails the assertEquals instead of hanging.
     */
    private final BlockingQueue<String> steps = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensor = PedometerTestSupport.prepareDevice(app);
    }

    /** The app's own listener is empty; the test listens in its place once the SDK is up. */
    private void listen() {
        PedometerSDK.registerOnStepChangedListener((count, trigger, source) -> steps.add(count + "/" + trigger));
    }

    @Test
    public void bootTaskInstallsProxiesStartsSdkAndTriggersOnScreenOn() throws Exception {
        new PedometerTask().execute();
        listen();

        assertNotNull(HealthProxy.get(Environment.class));
        assertNotNull(HealthProxy.get(ConfigCenter.class));
        assertNotNull(HealthProxy.get(ThreadExecutor.class));
        assertNotNull(HealthProxy.get(PermissionRequestProxy.class));
        assertTrue(PedometerSDK.hasInitialized());
        List<Pedometer> pedometers = PedometerSDK.getSupportPedometer();
        assertEquals(1, pedometers.size());
        assertTrue(pedometers.get(0) instanceof DefaultPedometer);
        // One registration on the emulated sensor manager means the SDK subscribed to the step
        // sensor once and only once.
        assertEquals(1, shadowOf(PedometerTestSupport.sensorManager(app)).getListeners().size());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Runs the broadcast receiver, which the main looper holds until it is drained.
        shadowOf(app.getMainLooper()).idle();
        // The count is 0 because this test sends no steps before the screen-on trigger.
        assertEquals("0/screen_on", steps.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void sensorStepsSinceTodaysBootReachTheListenerAndAreStored() throws Exception {
        PedometerManager.init();
        listen();

        // The emulated device booted moments ago, so every step on the counter is today's.
        PedometerTestSupport.sendSteps(app, sensor, 5000);
        assertEquals("5000/sensorChanged", steps.poll(10, TimeUnit.SECONDS));
        // The second reading is sent only after the helper's trigger window has passed, so it is
        // delivered as its own sensorChanged event.
        PedometerTestSupport.passTriggerWindow();
        PedometerTestSupport.sendSteps(app, sensor, 5120);

        assertEquals("5120/sensorChanged", steps.poll(10, TimeUnit.SECONDS));
        // The stored daily count equals the last raw reading, 5120, because the device booted
        // today and every step counted since boot belongs to today.
        assertEquals(5120, StepRecordStorage.get().getTodayStepRecord().dailyCount);
    }
}
