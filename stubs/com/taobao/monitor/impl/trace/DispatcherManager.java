// Stand-in for the APM SDK's dispatcher lookup; the same dispatchers as DispatcherRegistry.
package com.taobao.monitor.impl.trace;

import com.taobao.monitor.impl.common.DispatcherRegistry;

public class DispatcherManager {

    public static IDispatcher getDispatcher(String name) {
        return DispatcherRegistry.getDispatcher(name);
    }
}
