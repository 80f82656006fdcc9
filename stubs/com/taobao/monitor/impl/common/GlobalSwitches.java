// Stand-in for the APM SDK's global switches.
package com.taobao.monitor.impl.common;

public class GlobalSwitches {
    /** Whether views tagged for manual calculation are measured on their own. */
    public static boolean manualCalculateEnabled = false;
}
