// Stand-in for the APM SDK's procedure switches.
package com.taobao.monitor.common;

public class ProcedureConfig {
    /** Whether procedures copy their parameter maps before handing them on. */
    public static boolean needParamMapCopy = false;
}
