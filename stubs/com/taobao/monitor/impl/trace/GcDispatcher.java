// Stand-in for the APM SDK's GC event dispatcher: each collection reaches every GcListener.
package com.taobao.monitor.impl.trace;

public class GcDispatcher extends AbsDispatcher<Object> {

    public interface GcListener {
        void onGcEvent();
    }

    public void dispatchGc() {
        for (Object listener : listeners) {
            if (listener instanceof GcListener) {
                ((GcListener) listener).onGcEvent();
            }
        }
    }
}
