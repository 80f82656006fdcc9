// Stand-in for the APM SDK's dispatcher registry: one dispatcher per name.
package com.taobao.monitor.impl.common;

import com.taobao.monitor.impl.trace.ApplicationGCDispatcher;
import com.taobao.monitor.impl.trace.IDispatcher;

import java.util.HashMap;
import java.util.Map;

public class DispatcherRegistry {

    private static final Map<String, IDispatcher> dispatchers = new HashMap<>();

    static {
        dispatchers.put("APPLICATION_GC_DISPATCHER", new ApplicationGCDispatcher());
    }

    /** Null for a name that has no dispatcher. */
    public static IDispatcher getDispatcher(String name) {
        synchronized (dispatchers) {
            return dispatchers.get(name);
        }
    }
}
