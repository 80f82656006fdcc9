/*
 * Exercises the public PedometerSDK reads on a device prepared by PedometerTestSupport. One test
 * covers the asynchronous and synchronous daily reads and the data-source filter after one sensor
 * reading of 3000. One covers the conversion of a sensor event's boot-relative time. One covers
 * the values answered when PedometerManager.init was never called.
 */
package com.alibaba.health.pedometer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Sensor;

import com.alibaba.health.pedometer.PedometerTestSupport;
import com.alibaba.health.pedometer.core.datasource.Pedometer;
import com.alibaba.health.pedometer.core.datasource.agent.StepDataManager;
import com.alibaba.health.pedometer.core.datasource.sdk.DefaultPedometer;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepSensorEvent;
import com.alibaba.health.pedometer.core.util.DeviceUtils;
import com.brilevan.treasure.pedometer.PedometerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PedometerSDKTest {

    private Application app;
    private Sensor sensor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each one starts with reset state and a freshly granted
        // sensor.
        sensor = PedometerTestSupport.prepareDevice(app);
    }

    @Test
    public void onDemandReadsAndSourceFilters() throws Exception {
        PedometerManager.init();
        PedometerTestSupport.sendSteps(app, sensor, 3000);

        BlockingQueue<String> read = new LinkedBlockingQueue<>();
        // The callback may arrive on another thread, so results go through a blocking queue as
        // "count/trigger/source".
        PedometerSDK.readDailyStep((count, trigger, source) -> read.add(count + "/" + trigger + "/" + source));

        // poll waits up to 10 seconds and yields null on a timeout, which fails the comparison.
        assertEquals("3000/api/sensor", read.poll(10, TimeUnit.SECONDS));
        assertEquals(3000, StepDataManager.get().getDailyCount());
        assertEquals(3000, PedometerSDK.readDailyStepSync());
        assertEquals(Collections.singletonList("sensor"), PedometerSDK.getDataSource());

        // The sensor type combined with PERMISSION_GRANTED matches one pedometer, because
        // prepareDevice granted ACTIVITY_RECOGNITION. The same type with PERMISSION_DENIED matches
        // none.
        List<Pedometer> granted = PedometerSDK.getPedometer(new PedometerFilter.Builder()
                .addDataType(PedometerFilter.SENSOR)
                .addPersmisionResult(PedometerFilter.PERMISSION_GRANTED).build());
        assertEquals(1, granted.size());
        assertTrue(granted.get(0) instanceof DefaultPedometer);
        assertTrue(PedometerSDK.getPedometer(new PedometerFilter.Builder()
                .addDataType(PedometerFilter.SENSOR)
                .addPersmisionResult(PedometerFilter.PERMISSION_DENIED).build()).isEmpty());
    }

    @Test
    public void aStepEventIsTimedToTheMillisecondFromBoot() {
        PedometerManager.init();
        StepSensorEvent event = StepSensorEvent.convert(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{3000}).setTimestamp(5_000_000_000L).build());
        // The event's 5,000,000,000 ns since boot is 5000 ms. So its time minus the boot time
        // should be 5000, within 10 ms.
        assertEquals(5000.0, event.timeInMillis - DeviceUtils.getLastBootTime(), 10.0);
    }

    @Test
    public void readsBeforeInitAnswerTheirNotReadyValues() {
        // Without init, the synchronous daily read answers 0 and a dated read answers -1.
        assertEquals(0, PedometerSDK.readDailyStepSync());
        assertEquals(-1, PedometerSDK.readStep(new java.util.Date()));
    }
}
