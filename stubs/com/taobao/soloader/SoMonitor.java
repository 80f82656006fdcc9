// Stand-in for the native-library loader's monitor: logs reported errors and counts them.
package com.taobao.soloader;

import java.util.concurrent.atomic.AtomicInteger;

public final class SoMonitor {
    private static final AtomicInteger REPORTED = new AtomicInteger();

    public static void report(SoStatus.ErrorInfo error, Object extra) {
        REPORTED.incrementAndGet();
        SoLog.logInfo("report " + error.status + ": " + error.message + (extra == null ? "" : " " + extra));
    }

    public static int reportedCount() {
        return REPORTED.get();
    }
}
