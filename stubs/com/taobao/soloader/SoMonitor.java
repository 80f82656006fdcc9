// Stand-in for the native-library loader's monitor: logs reported errors.
package com.taobao.soloader;

public final class SoMonitor {

    public static void report(SoStatus.ErrorInfo error, Object extra) {
        SoLog.logInfo("report " + error.status + ": " + error.message + (extra == null ? "" : " " + extra));
    }
}
