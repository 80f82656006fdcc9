/*
 * Process-wide sensor manager that forwards every call to a SystemSensorManagerImpl built from the
 * Environment proxy's context. Only registerListener first asks MockKit for a mock
 * SystemSensorManager and sends the call there when one exists. flush is done by unregistering and
 * re-registering the listener on the real delegate.
 */
package com.alibaba.health.pedometer.core.datasource.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alibaba.health.pedometer.core.datasource.sensor.core.SystemSensorManager;
import com.alibaba.health.pedometer.core.datasource.sensor.core.SystemSensorManagerImpl;
import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.proxy.api.MockKit;

/**
 * sensor manager agent
 */

public class SystemSensorManagerAgent implements SystemSensorManager {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built agent to
     * other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile SystemSensorManagerAgent instance;
    private        SystemSensorManager      delegate;

    private SystemSensorManagerAgent(Environment environment) {
        super();
        delegate = new SystemSensorManagerImpl(environment.getContext());
    }

    /**
     * Creation fails with IllegalArgumentException when no Environment proxy is registered; once
     * an instance exists, the proxy is no longer consulted.
     */
    public static SystemSensorManagerAgent getInstance() {
        if (instance == null) {
            synchronized (SystemSensorManagerImpl.class) {
                Environment environment = HealthProxy.get(Environment.class);
                if(environment == null){
                    throw new IllegalArgumentException("environment proxy class must error");
                }
                if (instance == null) {
                    instance = new SystemSensorManagerAgent(environment);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isSupport(Context context) {
        return delegate.isSupport(context);
    }

    @Override
    public StepSensor getSensor() {
        return delegate.getSensor();
    }

    @Override
    public boolean registerListener(SensorEventListener sensorEventListener, int samplingPeriodUs) {
        // A registered mock takes over registration entirely; the real delegate is not touched.
        SystemSensorManager mock = MockKit.mock(SystemSensorManager.class);
        if(mock != null)
            return mock.registerListener(sensorEventListener,samplingPeriodUs);
        return delegate.registerListener(sensorEventListener,samplingPeriodUs);
    }

    @Override
    public void unregisterListener(SensorEventListener sensorEventListener) {
        delegate.unregisterListener(sensorEventListener);
    }

    @Override
    public void flush(SensorEventListener sensorEventListener) {
        // Re-registration always uses SENSOR_DELAY_NORMAL, whatever rate the listener had before,
        // and ignores any mock.
        delegate.unregisterListener(sensorEventListener);
        delegate.registerListener(sensorEventListener,SensorManager.SENSOR_DELAY_NORMAL);
    }

}
