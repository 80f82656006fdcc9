/*
 * Adds a GC listener to the GC dispatcher and arms it, so collections are recorded from this call
 * on.
 */
package app.boot;

import com.taobao.monitor.impl.trace.DispatcherManager;

public class GcTracker {

    /**
     * 收集GC发生的时间点
     */
    public void registerGcListener() {
        GcBackgroundListener tracker = new GcBackgroundListener();
        DispatcherManager.getDispatcher("APPLICATION_GC_DISPATCHER").addListener(tracker);
        tracker.arm();
    }
}
