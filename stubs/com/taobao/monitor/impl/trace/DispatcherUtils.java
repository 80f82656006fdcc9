// Stand-in for the APM SDK's dispatcher helper.
package com.taobao.monitor.impl.trace;

public class DispatcherUtils {

    /** True when there is no dispatcher to talk to. */
    public static boolean isEmpty(IDispatcher dispatcher) {
        return dispatcher == null;
    }
}
