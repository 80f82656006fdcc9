/*
 * Detects main-thread stalls by chaining Choreographer frame callbacks and comparing consecutive
 * frame timestamps. A gap above 300 ms captures the main thread's stack and reports it with GC
 * count, top activity, device level and runtime info. start registers the singleton as a GC
 * listener and posts the first callback. Each doFrame re-posts itself while enabled is true and
 * otherwise calls stop. GC events are counted between frames and reset after every frame.
 */
package app.boot;

import android.os.Build;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.view.Choreographer;

import com.taobao.application.common.ApmManager;
import com.taobao.application.common.AppPreferences;
import com.taobao.application.common.impl.ActivityTracker;
import com.taobao.monitor.impl.common.MonitorGlobal;
import com.taobao.monitor.impl.trace.DispatcherManager;
import com.taobao.monitor.impl.trace.DispatcherUtils;
import com.taobao.monitor.impl.trace.GcDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class BlockWatcher implements Choreographer.FrameCallback, GcDispatcher.GcListener {

    /**
     * Read on every frame; set by ApmParamLoader and cleared by stop. If start runs while this is
     * false, the first doFrame stops the watcher after a single frame.
     */
    public static boolean enabled = false;

    private static class InstanceHolder {
        private static final BlockWatcher instance = new BlockWatcher();
    }

    private GcDispatcher traceMonitor;
    private int gcCount = 0;
    /**
     * Set when the singleton is constructed, so the first frame's gap is measured from that moment
     * and can itself be reported as a block.
     */
    private long lastFrameNanos = System.nanoTime();

    private BlockWatcher() {
    }

    public static void start() {
        InstanceHolder.instance.traceMonitor = (GcDispatcher) DispatcherManager.getDispatcher("APPLICATION_GC_DISPATCHER");
        InstanceHolder.instance.traceMonitor.addListener(InstanceHolder.instance);
        // Choreographer.getInstance is per-thread and needs a Looper, so start must be called on a
        // Looper thread, normally the main thread.
        Choreographer.getInstance().postFrameCallback(InstanceHolder.instance);
    }

    public static void stop() {
        Choreographer.getInstance().removeFrameCallback(InstanceHolder.instance);
        InstanceHolder.instance.enabled = false;
        if (!DispatcherUtils.isEmpty(InstanceHolder.instance.traceMonitor)) {
            InstanceHolder.instance.traceMonitor.removeListener(InstanceHolder.instance);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (enabled) {
            Choreographer.getInstance().postFrameCallback(this);
        } else {
            stop();
        }
        // 两帧间隔超过300ms视为卡顿
        if (frameTimeNanos - lastFrameNanos > 300 * 1000000) {
            dumpMainThread(frameTimeNanos - lastFrameNanos);
        }
        lastFrameNanos = frameTimeNanos;
        gcCount = 0;
    }

    private void dumpMainThread(final long blockNanos) {
        long start = Clock.now();
        final StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            sb.append(element.toString());
            sb.append("\n");
        }
        // gcCount is copied now because doFrame resets it right after this returns, before the
        // posted runnable runs.
        final int gc = gcCount;
        MonitorGlobal.instance().getAsyncHandler().post(new Runnable() {
            @Override
            public void run() {
                AppPreferences deviceInfo = ApmManager.getAppPreferences();
                Map<String, Object> map = new HashMap<>();
                // The value is in nanoseconds, not milliseconds.
                map.put("blockTime", blockNanos);
                map.put("mainThreadStackTrace", sb.toString());
                map.put("topActivity", ActivityNameResolver.resolve(ActivityTracker.getInstance().getTopActivity()));
                map.put("deviceLevel", deviceInfo.getInt("deviceLevel", -1));
                map.put("gcCount", gc);
                map.put("activeThread", Thread.activeCount());
                map.put("runtimeInfo", BlockInfoProvider.getInstance().getInfo("Block").toString());
                TraceLog.trace("BlockWatcher", new JSONObject(map));
            }
        });
        // This measures only the synchronous stack capture. The report itself is built later on
        // the async handler.
        TraceLog.trace("BlockWatcher", "dumpCost: " + (Clock.now() - start) + "ms");
    }

    @Override
    public void onGcEvent() {
        gcCount += 1;
    }


}
