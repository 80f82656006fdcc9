/*
 * Forwards pedometer hooks to an optional IPedometerInstrumentation: trigger received, before and
 * after a read, and after a daily upload. Forwarding stays off until setInstrumentationAvailable
 * is called, and until then each hook only logs and returns. Once forwarding is on, the
 * implementation is taken from HealthProxy. If none is registered there, it is created by
 * reflection from a fixed class name and registered, so later calls reuse it. If creation fails,
 * that hook call is dropped and the lookup is retried on the next call.
 */
package com.alibaba.health.pedometer.core.util;

import android.content.Intent;

import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.proxy.api.IPedometerInstrumentation;

import java.util.concurrent.atomic.AtomicBoolean;

public class PedometerInstrumentationUtils {

    /**
     * Process-wide switch shared by every hook. It is only ever set to true, never back to false.
     */
    private static AtomicBoolean instrumentationAvailable = new AtomicBoolean(false);

    public static void setInstrumentationAvailable(){
        instrumentationAvailable.set(true);
    }

    public static boolean isInstrumentationAvailable(){
        return instrumentationAvailable.get();
    }

    /**
     * Passes the intent's action and the intent itself. The intent is dereferenced, so it must be
     * non-null once forwarding is enabled.
     */
    public static void triggerReceived(Intent intent){
        if(!isInstrumentationAvailable()){
            HealthLogger.d(Constants.TAG, "triggerReceived is not available");
            return;
        }
        IPedometerInstrumentation  pedometerInstrumentation = getPedometerInstrumentation();
        if (pedometerInstrumentation != null) {
            pedometerInstrumentation.triggerReceived(intent.getAction(), intent);
        }
    }

    public static void beforeRead(){
        if(!isInstrumentationAvailable()){
            HealthLogger.d(Constants.TAG, "beforeRead is not available");
            return;
        }
        IPedometerInstrumentation  pedometerInstrumentation = getPedometerInstrumentation();
        if (pedometerInstrumentation != null) {
            pedometerInstrumentation.beforeRead();
        }
    }

    /**
     * The number and message are passed through unchanged.
     */
    public static void afterRead(int number,String message){
        if(!isInstrumentationAvailable()){
            HealthLogger.d(Constants.TAG, "afterRead is not available");
            return;
        }
        IPedometerInstrumentation  pedometerInstrumentation = getPedometerInstrumentation();
        if (pedometerInstrumentation != null) {
            pedometerInstrumentation.afterRead(number,message);
        }
    }

    public static  void afterUploadDailyCount(boolean result, int stepCounter){
        if(!isInstrumentationAvailable()){
            HealthLogger.d(Constants.TAG, "afterUploadDailyCount is not available");
            return;
        }
        IPedometerInstrumentation  pedometerInstrumentation = getPedometerInstrumentation();
        if (pedometerInstrumentation != null) {
            pedometerInstrumentation.afterUploadDailyCount(result,stepCounter);
        }
    }

    private static IPedometerInstrumentation getPedometerInstrumentation(){
        // Rechecks the switch itself, so the callers' earlier checks are not its only guard.
        if(!isInstrumentationAvailable()){
            HealthLogger.d(Constants.TAG, "getPedometerInstrumentation is not available");
            return null;
        }
        IPedometerInstrumentation instrumentation = HealthProxy.get(IPedometerInstrumentation.class);
        if (instrumentation == null) {
            try {
                // Requires a public no-argument constructor. Any Throwable, such as
                // ClassNotFoundException when the class is not on the classpath, is logged and
                // null is returned.
                Class<IPedometerInstrumentation> trackManager = (Class<IPedometerInstrumentation>) Class.forName("com.alibaba.health.pedometer.sdk.PedometerInstrumentation");
                instrumentation = trackManager.newInstance();
                HealthProxy.set(IPedometerInstrumentation.class, instrumentation);
            } catch (Throwable e) {
                HealthLogger.e("HealthPedometer:PedometerInstrumentationUtils", "getPedometerInstrumentation e: " + e);
            }
        }
        return instrumentation;
    }

}
