/*
 * Wraps the device step-counter sensor and, when a sampling count is configured, calibrates how
 * its event timestamps map onto the elapsed-realtime clock. Instances come only from
 * getStepSensor, which returns null when no step counter exists. The constructor reads the
 * sampling count and any stored divisor, then initTimeOffset briefly listens to the accelerometer
 * on the environment's handler. That listener first settles the divisor, unless one was stored,
 * then averages a run of consistent offsets. The offset and divisor are reported, and the divisor
 * is saved so later instances skip detection.
 */
package com.alibaba.health.pedometer.core.datasource.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.health.pedometer.core.datasource.sensor.core.ConfigService;
import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.proxy.api.LocalStorageManager;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;
import com.alibaba.health.pedometer.core.util.PedometerUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * sensor wrapper
 */

public class StepSensor {

    /**
     * Multiplying a nanosecond timestamp by this factor gives milliseconds, e.g. 4,990,000,000 ns
     * becomes 4990 ms.
     */
    public static final float NANO_SECOND_2_MILLS_SECOND = 0.000001f;
    public static final float NANO_SECOND_2_SECOND = 0.000000001f;

    /**
     * Number of consistent samples averaged into timeOffset; it stays 0, and calibration is
     * skipped, when no ConfigCenter is available or the configured value is missing or not a plain
     * digit string.
     */
    private long    offsetSampleCount;
    private Sensor  sensor;
    /**
     * Average of elapsedRealtime minus the converted event timestamp; it stays 0 if calibration is
     * skipped or times out.
     */
    private long    timeOffset    = 0; //millis second
    /**
     * Factor that converts a raw event timestamp to milliseconds: the nanosecond factor or 1.
     */
    private float   divisor       = NANO_SECOND_2_MILLS_SECOND;
    /**
     * Cleared when a stored divisor is loaded or the listener detects one, so detection runs at
     * most once per instance.
     */
    private boolean needDivisor   = true;
    private SensorManager sensorManager;

    private StepSensor(Sensor sensor,SensorManager sensorManager) {
        this.sensor = sensor;
        this.sensorManager = sensorManager;
        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        if(configCenter == null){
            return;
        }
        offsetSampleCount = ConfigService.getInt("step_sensor_offset_sampling", 0);
        if(offsetSampleCount <= 0){
            return;
        }
        // A previously saved divisor is reused and replaces detection.
        String divisorStr = LocalStorageManager.getString("sensor_divisor", "");
        if(!TextUtils.isEmpty(divisorStr)){
            needDivisor = false;
            divisor = Float.valueOf(divisorStr);
        }
        initTimeOffset();
    }

    public static StepSensor getStepSensor(SensorManager sensorManager){
        Sensor innerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (innerSensor == null) {
            return null;
        }
        return new StepSensor(innerSensor,sensorManager);
    }

    public int getMinDelay(){
        return this.sensor.getMinDelay();
    }

    public float getMaximumRange(){
        return this.sensor.getMaximumRange();
    }

    public String getVendor(){
        return this.sensor.getVendor();
    }

    public int getVersion(){
        return this.sensor.getVersion();
    }

    public long getTimeOffset(){
        return this.timeOffset;
    }

    public float getDivisor() {
        return divisor;
    }

    public Sensor getInnerSensor(){
        return this.sensor;
    }

    /**
     * Sensor.getMaxDelay exists only from API 21, so older devices get -1.
     */
    public int getMaxDelay(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return this.sensor.getMaxDelay();
        }else{
            return -1;
        }
    }

    private void initTimeOffset() {
        if(!PedometerUtils.enableSensorHandler()) {
            return;
        }
        Environment environment = HealthProxy.get(Environment.class);
        if (environment == null || environment.getHandler() == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return;
        }
        // Counted down by the listener once the sample run finishes, so the caller can block until
        // calibration completes.
        CountDownLatch latch = new CountDownLatch(1);
        final Handler handler = environment.getHandler();
        final long beginTime = System.currentTimeMillis();
        SensorEventListener listener = new SensorEventListener() {

            long baseTimestamp = 0;
            long baseTimeMillis = 0;
            long lastTimeInMills;
            int count;
            Long lastOffset = null;
            long totalOffset;

            @Override
            public void onSensorChanged(SensorEvent event) {
                long currentTimeMillis = System.currentTimeMillis();
                if(needDivisor){
                    float timeGap = event.timestamp - baseTimestamp;
                    // The first event, or a timestamp that fails to advance, only (re)sets the
                    // baseline pair of event and wall-clock times.
                    if (baseTimestamp == 0 || event.timestamp < baseTimestamp || event.timestamp == baseTimestamp) {
                        baseTimestamp = event.timestamp;
                        baseTimeMillis = currentTimeMillis;
                        return;
                    } else {
                        // timestamps advancing much faster than wall clock are in nanoseconds
                        boolean needTransMill = false;
                        long millisGap = currentTimeMillis - baseTimeMillis;
                        // Compares timestamp growth with wall-clock growth: events 5 ms apart
                        // whose timestamps differ by 5,000,000 give a ratio of 1,000,000, so they
                        // are nanoseconds; a difference of 5 gives ratio 1 and divisor 1.
                        if(millisGap == 0 || (timeGap / millisGap > 1000) ) {
                            needTransMill = true;
                        }
                        if(needTransMill){
                            divisor = NANO_SECOND_2_MILLS_SECOND;
                        }else{
                            divisor = 1;
                        }
                        needDivisor = false;
                        HealthLogger.d("HealthPedometer#StepSensor","sensor divisor:" + divisor);
                        return;
                    }
                }
                // Until offsetSampleCount accepted samples exist, each event contributes one
                // offset.
                if (count < offsetSampleCount) {
                    long timeGap = SystemClock.elapsedRealtime();
                    long currentTimeNano = currentTimeMillis - timeGap;
                    long runtimeInMills = (long) (event.timestamp * (double) divisor + currentTimeNano);
                    // Algebraically this is elapsedRealtime minus the converted timestamp, e.g.
                    // 5000 ms - 4990 ms = 10 ms.
                    long currentOffset = currentTimeMillis - runtimeInMills;
                    if (lastOffset == null) {
                        lastOffset = currentOffset;
                        totalOffset = 0L;
                        lastTimeInMills = runtimeInMills;
                        baseTimeMillis = currentTimeMillis;
                        return;
                    }
                    long millisGap = currentTimeMillis - baseTimeMillis;
                    // A sample is rejected when its offset moves by more than twice the wall time
                    // since the previous sample; with events 5 ms apart, a jump above 10 ms clears
                    // the sum and restarts the run.
                    boolean dirtyData = Math.abs(lastOffset - currentOffset) > (millisGap << 1);
                    baseTimeMillis = currentTimeMillis;
                    HealthLogger.d("HealthPedometer#StepSensor","lastTimeInMills:" + lastTimeInMills + ",timeInMills" + runtimeInMills + ",timeGap:" + runtimeInMills + ",lastOffset:" + lastOffset + ",offset:" + currentOffset + ",count:" + count);
                    if (dirtyData) {
                        HealthLogger.d("HealthPedometer#StepSensor","dirty data,reset count");
                        totalOffset = 0L;
                        lastOffset = null;
                        count = 0;
                        return;
                    }
                    totalOffset += currentOffset;
                    lastOffset = currentOffset;
                    count++;
                } else {
                    // The first event after the run completes computes the average, then stops
                    // listening and releases the waiting caller.
                    if (count == offsetSampleCount) {
                        timeOffset = totalOffset / count;
                        HealthLogger.d("HealthPedometer#StepSensor","offset:" + timeOffset + ",costTime:" + (currentTimeMillis - beginTime));
                    }
                    sensorManager.unregisterListener(this);
                    latch.countDown();
                }

            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST,handler);
        // If the handler delivered the whole run during registration, there is nothing to wait
        // for.
        if (latch.getCount() == 0) {
            reportTimeOffset();
            LocalStorageManager.putString("sensor_divisor",String.valueOf(divisor));
            return;
        }
        try {
            // Waits at most one second; if the run has not finished, timeOffset stays as it was.
            latch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            HealthLogger.e("HealthPedometer#StepSensor","initTimeOffset",e);
        }
        // Unregisters again in case the wait timed out with the listener still attached.
        sensorManager.unregisterListener(listener);
        reportTimeOffset();
        // The divisor is saved even after a timeout, so the next instance reuses it and skips
        // detection.
        LocalStorageManager.putString("sensor_divisor",String.valueOf(divisor));
    }

    private void reportTimeOffset(){
        Map<String, Object> params = new HashMap<>();
        params.put("timeOffset", timeOffset);
        params.put("divisor",divisor);
        UserTraceManager.onEvent("step_timestamp_correct",params,1);
    }

}
