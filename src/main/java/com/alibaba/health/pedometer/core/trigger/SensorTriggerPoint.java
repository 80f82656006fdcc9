/*
 * Listens to the hardware step-counter sensor, forwards readings to PedometerAgent and then
 * notifies trigger listeners, dropping readings that changed little within a short time. onCreate
 * loads the sampling delay from ConfigCenter and registers the listener only when the sensor is
 * supported; onDestroy or unregister remove it. Depending on PedometerUtils.enableSensorHandler(),
 * an accepted reading is pushed either inline on the sensor callback thread or posted to the
 * ThreadExecutor. The latest converted reading is cached so flush() can push it on demand, even
 * when throttling skipped it.
 */
package com.alibaba.health.pedometer.core.trigger;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.text.TextUtils;

import com.alibaba.health.pedometer.core.datasource.PedometerAgent;
import com.alibaba.health.pedometer.core.datasource.sensor.SystemSensorManagerAgent;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepSensorEvent;
import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.ThreadExecutor;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.util.Constants;
import com.alibaba.health.pedometer.core.util.PedometerUtils;

public class SensorTriggerPoint extends TriggerPoint {
    /**
     * These hold the value and nanosecond timestamp of the last reading that passed the throttle;
     * a null value means none has passed yet, so the first reading is never throttled.
     */
    private Float lastValue = null;
    private long lastTimestamp = 0L;
    private SensorEventListener listener;
    private SensorEvent lastEvent;
    private StepSensorEvent lastStepEvent;
    /**
     * Sampling delay in microseconds passed to registerListener; the default 5.0E6 is five
     * seconds.
     */
    private int intervalUs = (int) 5.0E6;
    public static final String POINT_NAME ="sensorChanged";

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        loadSensorDelay();
        if(!SystemSensorManagerAgent.getInstance().isSupport(context)){
            return;
        }
        register();
    }

    private void loadSensorDelay() {
        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        if(configCenter != null){
            String delay = configCenter.getConfig("step_sensor_delay","");
            if(TextUtils.isEmpty(delay)){
                return;
            }
            // The config value is in seconds, so "10" becomes 10,000,000 microseconds, and a
            // negative value later makes register() skip registration.
            intervalUs = Integer.valueOf(delay)*1000000;
        }
    }

    @Override
    public void onDestroy() {
        if (listener == null) {
            return;
        }
        SystemSensorManagerAgent.getInstance().unregisterListener(listener);
    }

    public void register() {
        if (intervalUs < 0) {
            HealthLogger.d("HealthPedometer#SensorTriggerPoint", "disable SensorTriggerPoint");
            return;
        }
        // These are read once per registration, so a change to either takes effect only on the
        // next register().
        final boolean sensorHandler = PedometerUtils.enableSensorHandler();
        final ThreadExecutor threadExecutor = HealthProxy.get(ThreadExecutor.class);
        listener = new SensorEventListener() {

            @Override
            public void onSensorChanged(final SensorEvent event) {
                try {
                    if(event == null || event.sensor==null){
                        return;
                    }
                    if (event == null || event.values.length == 0 || event.values[0] < 0) {
                        return;
                    }
                    if (event.timestamp < -1 || event.sensor == null) {
                        return;
                    }

                    if (event.sensor.getType() != Sensor.TYPE_STEP_COUNTER) {
                        return;
                    }
                    // A snapshot of the newest reading is kept even for events that are throttled,
                    // so flush() can later push it.
                    lastEvent = event;
                    final StepSensorEvent stepEvent = StepSensorEvent.convert(event);
                    lastStepEvent = stepEvent;
                    // Throttle: skip when the count moved by fewer than 30 steps and less than the
                    // sync interval has passed. For example, last 1000 and now 1010 after 60,000
                    // ms, with a 180,000 ms interval, is dropped, while 1030 would be forwarded at
                    // once.
                    if (lastValue != null && Math.abs(event.values[0] - lastValue) < 30 && timeGap(event.timestamp,lastTimestamp) < getIntervalSyncTime()) {
                        return;
                    }

                    if(threadExecutor == null){
                        return;
                    }
                    HealthLogger.d("HealthPedometer#SensorTriggerPoint", "time Gap:" + timeGap(event.timestamp,lastTimestamp) +",cur event:"+event.values[0]+",timestamp"+event.timestamp);
                    // The baseline is updated before the 20,000,000 plausibility check, so a
                    // rejected value still becomes the reference for later throttling.
                    lastValue = event.values[0];
                    lastTimestamp = event.timestamp;
                    //如果大于20000000则认为是非真实值
                    if(lastValue > 20000000){
                        HealthLogger.d("HealthPedometer#SensorTriggerPoint", "onSensorChanged probably not a real value: "+ String.valueOf(lastValue));
                        return;
                    }

                    // The inline path runs the whole update on the sensor callback thread instead
                    // of the executor.
                    if(sensorHandler){
                        PedometerAgent.getInstance().onStepEventChanged(StepSensorEvent.convert(event));
                        HealthLogger.d("HealthPedometer#SensorTriggerPoint", "receive step:" + String.valueOf(lastValue));
                        notifyEventChanged();
                        return ;
                    }
                    threadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            flushStep(stepEvent);
                        }
                    });
                } catch (Throwable e) {
                    HealthLogger.e("HealthPedometer#SensorTriggerPoint",  "sensor point error",e);
                    // Any failure removes the listener, so no further readings arrive until
                    // register() runs again.
                    if(listener != null){
                        SystemSensorManagerAgent.getInstance().unregisterListener(listener);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        SystemSensorManagerAgent.getInstance().registerListener(listener, intervalUs);
    }

    public void unregister(){
        SystemSensorManagerAgent.getInstance().unregisterListener(listener);
    }

    private static float timeGap(long curTimestamp,long lastTimestamp) {
        // SensorEvent timestamps are nanoseconds, and multiplying by 1e-6 gives milliseconds: a
        // 2,000,000,000 ns gap is 2000 ms, matching the millisecond result of getIntervalSyncTime.
        return Math.abs(curTimestamp-lastTimestamp)*1e-6f;
    }


    public void flush() {
        flushStep(lastStepEvent);
    }

    private void flushStep(StepSensorEvent stepEvent) {
        if (stepEvent == null) {
            return;
        }
        PedometerAgent.getInstance().onStepEventChanged(stepEvent);
        HealthLogger.d("HealthPedometer#SensorTriggerPoint", "receive step:" + stepEvent);
        notifyEventChanged();
    }

    /**
     * Pushes a caller-supplied event directly, bypassing both the throttle and the cached reading.
     */
    public void flush(SensorEvent event) {
        if (event == null) {
            return;
        }
        PedometerAgent.getInstance().onStepEventChanged(StepSensorEvent.convert(event));
        HealthLogger.d("HealthPedometer#SensorTriggerPoint", "receive step:" + event);
        notifyEventChanged();
    }

    /**
     * This is re-read from ConfigCenter on every call, in minutes scaled by Constants.MINUTE_UNIT.
     * It falls back to 180,000 ms when there is no ConfigCenter or the setting holds non-digit
     * characters such as "-1" or "2.5".
     */
    public int getIntervalSyncTime(){
        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        if(configCenter == null){
            return 180 * 1000;
        }
        String timeGap = configCenter.getConfig("step_sensor_max_gap", "3");
        if(!TextUtils.isDigitsOnly(timeGap)){
            return 180 * 1000;
        }

        return Integer.valueOf(timeGap) * Constants.MINUTE_UNIT;
    }

    public static SensorTriggerPoint get() {
        return SingletonHandler.INSTANCE;
    }

    @Override
    public String getPointSource() {
        return POINT_NAME;
    }


    private static class SingletonHandler {
        private static final SensorTriggerPoint INSTANCE = new SensorTriggerPoint();
    }
}
