/*
 * Sets up a Robolectric device whose step counter sensor and activity-recognition permission are
 * present, and clears the step counter's process-wide state so each test starts from defaults.
 * prepareDevice is meant to run in a test's setup, before PedometerManager.init. It returns the
 * sensor that sendSteps then uses to push cumulative readings to whatever listeners the SDK
 * registered. setConfig pushes switches to the "dt_pedometer_config" namespace. passTriggerWindow
 * waits on the TriggerPointAgent time stamp that resetState zeroes. The reset calls the SDK's own
 * teardown first and then forces each remaining static or singleton field back to its initial
 * value by reflection.
 */
package com.alibaba.health.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.alibaba.health.pedometer.core.PedometerSDK;
import com.alibaba.health.pedometer.core.datasource.sensor.SystemSensorManagerAgent;
import com.alibaba.health.pedometer.core.datasource.sensor.core.SensorPedometer;
import com.alibaba.health.pedometer.core.detector.PedometerDataDetector;
import com.alibaba.health.pedometer.core.detector.PedometerDetectionAnalyzer;
import com.alibaba.health.pedometer.core.permission.DeviceStateManager;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;
import com.alibaba.health.pedometer.core.trigger.SensorTriggerPoint;
import com.alibaba.health.pedometer.core.trigger.TriggerPointAgent;
import com.brilevan.treasure.pedometer.PedometerManager;
import com.taobao.orange.OrangeConfig;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import app.boot.AppContext;
import app.boot.ConfigCenter2;
import app.boot.StepTriggerPoint;

/**
 * Test support for the step counter: a device with a step sensor, and a fresh start of the
 * process-wide step counter state for each test's application.
 */
public final class PedometerTestSupport {

    private PedometerTestSupport() {
    }

    /**
     * Attaches the app, clears the step counter's state left by earlier tests, and gives the device
     * a granted step counter sensor.
     */
    public static Sensor prepareDevice(Application app) {
        // The app is attached first, so anything that resolves the context through AppContext
        // during the reset below sees this test's application.
        AppContext.getInstance().attach(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        shadowOf(app).grantPermissions("android.permission.ACTIVITY_RECOGNITION");
        // The sensor is added to the shadow SensorManager, so a later registerListener for
        // TYPE_STEP_COUNTER finds it. The same instance is returned because sendSteps must name it
        // for the event to reach those listeners.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensorManager(app)).addSensor(sensor);
        // Under the lock of PedometerManager.init, so a start-up init is never half reset.
        synchronized (PedometerManager.class) {
            resetState();
        }
        return sensor;
    }

    public static SensorManager sensorManager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Delivers a step counter reading to the registered sensor listeners. */
    public static void sendSteps(Context context, Sensor sensor, int count) {
        // values[0] carries the cumulative count as a float. For example, sendSteps(app, sensor,
        // 3000) delivers 3000.0. Each call is stamped with the current nanoTime.
        shadowOf(sensorManager(context)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor)
                .setValues(new float[]{count})
                .setTimestamp(System.nanoTime())
                .build());
    }

    /** Sets the app's step counter switches ("dt_pedometer_config"); an empty map clears them. */
    public static void setConfig(Application app, Map<String, String> values) {
        // The config center is initialised for this app before the values are pushed. resetState
        // and the detector test's tearDown pass an empty map to drop every switch.
        ConfigCenter2.getInstance().init2(app);
        OrangeConfig.getInstance().updateConfig("dt_pedometer_config", values);
    }

    /** Waits until the throttle window of sensor triggers (50 ms) has passed since the last one. */
    public static void passTriggerWindow() throws InterruptedException {
        // The loop polls every 10 ms until more than 60 ms have passed since the last trigger,
        // which leaves a margin over the 50 ms window. For example, with a stamp of 1000 it
        // returns once now is 1061 or later. After resetState the stamp is 0, so it returns at
        // once.
        while (System.currentTimeMillis() - TriggerPointAgent.getInstance().getTimeStamp() <= 60) {
            Thread.sleep(10);
        }
    }

    private static void resetState() {
        // The switches are cleared and the SDK is unregistered and destroyed before the fields are
        // forced. That way anything destroy leaves behind is overwritten by the defaults below.
        OrangeConfig.getInstance().updateConfig("dt_pedometer_config", Collections.<String, String>emptyMap());
        PedometerSDK.unregisterOnStepChangedListener();
        PedometerSDK.destroy();
        set(PedometerManager.class, null, "sInited", false);
        set(StepTriggerPoint.class, StepTriggerPoint.getInstance(), "started", false);
        set(SystemSensorManagerAgent.class, null, "instance", null);
        set(SensorPedometer.class, null, "sLastStepEvent", null);
        set(SensorPedometer.class, null, "sLastEventTime", 0L);
        set(SensorPedometer.class, null, "sDailyStepInfoRecord", null);
        set(SensorPedometer.class, null, "sLastUpdateTime", null);
        set(SensorPedometer.class, null, "sLastReportedStep", -1);
        set(SensorTriggerPoint.class, SensorTriggerPoint.get(), "lastValue", null);
        set(SensorTriggerPoint.class, SensorTriggerPoint.get(), "lastEvent", null);
        set(SensorTriggerPoint.class, SensorTriggerPoint.get(), "lastStepEvent", null);
        set(TriggerPointAgent.class, TriggerPointAgent.getInstance(), "timeStamp", 0L);
        set(TriggerPointAgent.class, TriggerPointAgent.getInstance(), "pointSource", null);
        set(DeviceStateManager.class, DeviceStateManager.get(), "background", false);
        set(DeviceStateManager.class, DeviceStateManager.get(), "screenOff", false);
        set(UserTraceManager.class, null, "remoteProxy", null);
        set(PedometerDataDetector.class, PedometerDataDetector.getInstance(), "analyzer",
                new PedometerDetectionAnalyzer());
    }

    /**
     * A null target sets a static field. A field that is missing or can't be set raises
     * AssertionError, so the test fails in setup instead of running on stale state.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
