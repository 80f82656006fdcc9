/*
 * Acts as the single gate for registered trigger points: each point reports a source name here,
 * and the agent filters it before handing it to the one OnTriggerListener on the ThreadExecutor.
 * Filtering drops empty sources, sources named in the step_disable_trigger config, and sensor
 * reports that arrive within intervalMillis of the previous accepted trigger on the same day.
 * onCreate and onDestroy fan out to every added point. Each dispatch is bracketed by
 * PedometerDataDetector preNotify and postNotify calls.
 */
package com.alibaba.health.pedometer.core.trigger;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.health.pedometer.core.detector.PedometerDataDetector;
import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.ThreadExecutor;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriggerPointAgent extends TriggerPoint {
    /**
     * This is the wall-clock time of the last accepted notification from any source, and its
     * starting value of 0 means the first call is never blocked.
     */
    private volatile long timeStamp;

    private TriggerPoint.OnTriggerListener listener;

    private String pointSource;

    private long intervalMillis = 50;

    private List<TriggerPoint> triggerPoints = new ArrayList<>();

    /**
     * The list is matched with String.contains, so any substring hit counts: "sensorChanged,x"
     * disables the sensorChanged source. It stays null when ConfigCenter is absent, which disables
     * nothing.
     */
    private String disabledSources;

    private static class SingletonHandler {
        private static final TriggerPointAgent INSTANCE = new TriggerPointAgent();
    }

    public static TriggerPointAgent getInstance() {
        return SingletonHandler.INSTANCE;
    }

    private TriggerPointAgent() {
        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        // Without ConfigCenter, intervalMillis keeps its 50 ms default, and a non-numeric config
        // value is logged and also leaves 50.
        if(configCenter== null){
            return;
        }
        disabledSources = configCenter.getConfig("step_disable_trigger","");
        loadInterval();
    }


    private void loadInterval() {
        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        if(configCenter == null){
            return;
        }
        String intervalTime = configCenter.getConfig("step_trigger_interval", "50");
        try {
            intervalMillis = Long.valueOf(intervalTime);
        } catch (NumberFormatException e) {
            HealthLogger.e("HealthPedometer#TriggerPointAgent", "loadInterval:", e);
        }
    }

    @Override
    public void onCreate(Context context) {
        if (triggerPoints == null  || triggerPoints.isEmpty()) {
            return;
        }
        for (TriggerPoint triggerPoint : triggerPoints) {
            try {
                // Each point is created in its own try, so one failing point does not stop the
                // others from starting.
                triggerPoint.onCreate(context);
            }catch (Throwable throwable){
                HealthLogger.e("HealthPedometer#TriggerPointAgent", "onCreate:", throwable);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (triggerPoints == null || triggerPoints.isEmpty()) {
            return;
        }
        for (TriggerPoint triggerPoint : triggerPoints) {
            triggerPoint.onDestroy();
        }
        triggerPoints.clear();
    }

    public synchronized void addTriggerPoint(TriggerPoint triggerPoint) {
        // Duplicates are found with equals, so adding the same point twice keeps one entry, which
        // is created and destroyed once.
        if (triggerPoints.contains(triggerPoint)) {
            return;
        }
        triggerPoints.add(triggerPoint);
    }


    @Override
    public void setListener(TriggerPoint.OnTriggerListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyEventChanged(final String source) {
        try{
            HealthLogger.d("HealthPedometer#TriggerPointAgent", "notifyEventChanged..."+source);
            if(TextUtils.isEmpty(source)){
                HealthLogger.d("HealthPedometer#TriggerPointAgent", "notifyEventChanged..source is null");
                return;
            }
            //disable某个触发器
            if(!TextUtils.isEmpty(disabledSources)&&disabledSources.contains(source)){
                HealthLogger.d("HealthPedometer#TriggerPointAgent", "notifyEventChanged..disabled:"+source);
                return;
            }
            //同一天内间隔过短的传感器触发会被拦截
            long curTime = System.currentTimeMillis();
            // Only the sensor source is throttled, but any accepted source resets timeStamp. With
            // the 50 ms default, a sensor report 30 ms after any accepted trigger is blocked,
            // while one just after midnight passes because the day differs.
            if (curTime - timeStamp < intervalMillis
                    && SensorTriggerPoint.POINT_NAME.equals(source)
                    && TimeHelper.isSameDay(timeStamp,curTime)) {
                HealthLogger.d("HealthPedometer#TriggerPointAgent", "notifyEventChanged  < blocked...");
                return;
            }
            // The window advances before the executor check, so it moves even when no
            // ThreadExecutor is available and nothing is dispatched.
            timeStamp = curTime;
            ThreadExecutor threadExecutor = HealthProxy.get(ThreadExecutor.class);
            if(threadExecutor == null){
                return;
            }
            threadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    dispatchTrigger(source);
                }
            });
        }catch (Throwable e){
            HealthLogger.d("HealthPedometer#TriggerPointAgent", "notifyEventChanged...error:"+e);
            Map<String, Object> properties = new HashMap<>();
            properties.put("notifyEventChanged", e.toString());
            properties.put("source",source);
            UserTraceManager.onEvent("pedometer_error", properties, 0);
        }

    }

    private void dispatchTrigger(String source) {
        UserTraceManager.traceBegin(source);
        PedometerDataDetector.getInstance().preNotify();

        // postNotify is also called on this path, so the detector's bracket is closed even when no
        // listener is set.
        if (!hasListener()) {
            PedometerDataDetector.getInstance().postNotify();
            HealthLogger.d("HealthPedometer#TriggerPointAgent", "notifyEventChanged..not initialized");
            return;
        }
        // The source is recorded before the listener runs, so getPointSource() called during
        // onTrigger already returns it.
        setPointSource(source);
        listener.onTrigger(source);
        PedometerDataDetector.getInstance().postNotify();
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Lets callers restart the sensor throttle window as if a trigger had just been accepted.
     */
    public void updateTimeStamp(){
        timeStamp = System.currentTimeMillis();
    }
    private boolean hasListener() {
        return listener != null;
    }

    @Override
    public String getPointSource() {
        return pointSource;
    }
    public void setPointSource(String source) {
        pointSource = source;
    }
}
