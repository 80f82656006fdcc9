/*
 * Wraps Android's SensorManager to find the hardware step counter and attach or detach listeners
 * on it. findStepSensor checks the package feature and the default TYPE_STEP_COUNTER sensor, then
 * caches the StepSensor it builds. registerListener depends on that lookup and, when enabled,
 * delivers events on the environment's handler. isSupport tests support once by registering and
 * unregistering a throwaway listener, then keeps the outcome as a string.
 */
package com.alibaba.health.pedometer.core.datasource.sensor.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.health.pedometer.core.datasource.sensor.StepSensor;
import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.util.PedometerUtils;

public class SystemSensorManagerImpl implements SystemSensorManager {

    private StepSensor stepSensor;

    // whether the device support
    private String supportResult;

    private Context context;

    public SystemSensorManagerImpl(Context ctx) {
        this.context = ctx;
    }

    @Override
    public synchronized boolean registerListener(final SensorEventListener listener, final int samplingRate) {
        // KITKAT is API 19, where the step counter sensor and flush first appear, so older devices
        // always get false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // in earlier version than 19
            return false;
        }

        StepSensor sensor = findStepSensor();
        if (sensor == null || sensor.getInnerSensor() == null) {
            return false;
        }
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return false;
        }
        boolean isReg;

        Environment environment = HealthProxy.get(Environment.class);

        // When a handler is configured, callbacks run on its thread. The immediate flush asks the
        // sensor to deliver any batched readings at once.
        if (PedometerUtils.enableSensorHandler() && environment.getHandler() != null) {
            isReg = manager.registerListener(listener, sensor.getInnerSensor(), samplingRate, environment.getHandler());
            manager.flush(listener);
        } else {
            isReg = manager.registerListener(listener, sensor.getInnerSensor(), samplingRate);
        }
        HealthLogger.d("HealthPedometerSystemSensorManagerImpl", "version：" + Build.VERSION.SDK_INT + ",registerListener:" + isReg);
        return isReg;
    }

    private StepSensor findStepSensor() {
        // Only a found sensor is cached; a null result is not stored, so on unsupported devices
        // the feature and sensor checks repeat on each call.
        if (stepSensor != null) {
            return stepSensor;
        }
        boolean hasFeature = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        if (!hasFeature) {
            // device doesn't support step count
            return null;
        }
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sm == null) {
            return null;
        }

        Sensor defaultCounterSensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (defaultCounterSensor == null) {
            // Couldn't get step count sensor because the device hasn't it
            return null;
        }

        stepSensor = StepSensor.getStepSensor(sm);
        return stepSensor;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public synchronized void unregisterListener(SensorEventListener listener) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return;
        }
        manager.unregisterListener(listener);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void flush(SensorEventListener listener) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return;
        }
        manager.flush(listener);
    }

    @Override
    public boolean isSupport(Context context) {
        // An empty string means not yet checked. After the first call it holds "true" or "false",
        // so a failed registration is never retried for the life of this object.
        if (TextUtils.isEmpty(supportResult)) {
            // start a listener to check whether the device support
            DefaultStepSensorListener listener = new DefaultStepSensorListener();
            boolean isReg = registerListener(listener, SensorManager.SENSOR_DELAY_NORMAL);
            // The probe listener is removed right away, so the check leaves no registration
            // behind.
            unregisterListener(listener);
            supportResult = String.valueOf(isReg);
        }
        return TextUtils.equals("true", supportResult);
    }

    @Override
    public StepSensor getSensor() {
        return findStepSensor();
    }
}
