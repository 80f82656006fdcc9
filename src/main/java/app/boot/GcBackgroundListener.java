/*
 * Detects garbage collections by keeping one unreferenced finalizable object in flight: arming
 * creates it, and each onGc callback creates the next one while armed. Background changes switch
 * this on and off: phase 0 arms, any other phase disarms.
 */
package app.boot;

import com.taobao.monitor.impl.trace.ApplicationBackgroundChangedDispatcher;
import com.taobao.monitor.impl.trace.ApplicationGCDispatcher;

public class GcBackgroundListener implements ApplicationBackgroundChangedDispatcher.BackgroundChangedListener, ApplicationGCDispatcher.GcListener {
    private volatile boolean armed = false;

    @Override
    public void onGc() {
        if(armed) {
            // 重置GC_Sentinel 引用
            createSentinel();
        }
    }

    public void arm() {
        if(!armed) {
            armed = true;
            // 初始化引用
            createSentinel();
        }
    }

    public void disarm() {
        armed = false;
    }

    @Override
    public void onBackgroundChanged(int eventPhase, long time) {
        if(eventPhase == 0) {
            arm();
        } else {
            disarm();
        }
    }

    private void createSentinel() {
        // The new object is dropped at once, so it can be collected and finalized at the next
        // collection.
        new GcFinalizer();
    }
}
