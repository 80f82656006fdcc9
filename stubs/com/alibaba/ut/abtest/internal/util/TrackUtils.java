// Stand-in for the A/B SDK's tracking: alarms are logged, counters summed in the monitor stand-in.
package com.alibaba.ut.abtest.internal.util;

import com.alibaba.mtl.appmonitor.AppMonitor;

public class TrackUtils {

    public static void trackAlarm(String module, String point, String errorCode, String errorMsg, boolean success) {
        UTLog.warn("TrackUtils", module + "/" + point + " success=" + success + " code=" + errorCode + " " + errorMsg);
        AppMonitor.Counter.commit(module, point, 1);
    }

    public static void trackCounter(String module, String point) {
        AppMonitor.Counter.commit(module, point, 1);
    }
}
