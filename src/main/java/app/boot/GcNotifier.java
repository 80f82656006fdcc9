/*
 * Moves GC signals from the finalizer onto the global handler, where one shared task sends a GC
 * event to the registered dispatcher and logs it.
 */
package app.boot;

import com.taobao.monitor.impl.common.DispatcherRegistry;
import com.taobao.monitor.impl.common.Global;
import com.taobao.monitor.impl.trace.ApplicationGCDispatcher;
import com.taobao.monitor.impl.trace.IDispatcher;

class GcNotifier {
    private static GcTask task = new GcTask();

    static void trigger() {
        Global.instance().handler().post(task);
    }

    private static class GcTask implements Runnable {
        @Override
        public void run() {
            // Posting the same task several times queues several copies; removing the rest on the
            // first run turns a burst of triggers into one dispatch.
            Global.instance().handler().removeCallbacks(task);
            IDispatcher dispatcher = DispatcherRegistry.getDispatcher("APPLICATION_GC_DISPATCHER");
            // Also skips the dispatch when the registry returns null or another type.
            if (dispatcher instanceof ApplicationGCDispatcher) {
                ((ApplicationGCDispatcher) dispatcher).dispatchGc();
            }
            TraceLog.log("gc");
        }
    }
}
