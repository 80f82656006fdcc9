// Stand-in for the APM SDK's application GC dispatcher: a GC dispatcher whose listeners may also be
// application GC listeners (onGc).
package com.taobao.monitor.impl.trace;

public class ApplicationGCDispatcher extends GcDispatcher {

    public interface GcListener {
        void onGc();
    }

    @Override
    public void dispatchGc() {
        super.dispatchGc();
        for (Object listener : listeners) {
            if (listener instanceof GcListener) {
                ((GcListener) listener).onGc();
            }
        }
    }
}
