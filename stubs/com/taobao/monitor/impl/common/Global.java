// Stand-in for the APM SDK's global handler, on which dispatchers deliver their events.
package com.taobao.monitor.impl.common;

import android.os.Handler;

public class Global {

    private static final Global INSTANCE = new Global();

    private Handler handler;

    public static Global instance() {
        return INSTANCE;
    }

    public synchronized Handler handler() {
        if (handler == null) {
            handler = MonitorGlobal.start("apm-global");
        }
        return handler;
    }
}
