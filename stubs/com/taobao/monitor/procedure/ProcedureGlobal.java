// Stand-in for the APM SDK's procedure globals.
package com.taobao.monitor.procedure;

public class ProcedureGlobal {
    /** The launch speed mode reported with procedures. */
    public static String speedFlag = "normal";
}
