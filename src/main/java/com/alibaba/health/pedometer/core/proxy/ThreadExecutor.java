package com.alibaba.health.pedometer.core.proxy;

/**
 * Background threads of the step counter.
 */
public interface ThreadExecutor extends Proxy {

    /** Trigger dispatch and API reads. */
    void execute(Runnable runnable);

    /** Sensor event handling when the sensor handler is off. */
    void post(Runnable runnable);

    /** Abnormal-count detection, on its own thread. */
    void executeDetectorOnly(Runnable runnable);
}
