// Stand-in for the APM SDK's process-wide switches, filled from the "apm" preferences by ApmParamLoader.
package com.taobao.monitor.impl.common;

public class ApmConfig {
    public static boolean needActivityPage = true;
    public static boolean pageLoadSample = true;
    public static boolean fragmentPageLoadSample = true;
    public static boolean customPageSample = true;
    public static PageVisibleAlgorithm defaultAlgorithm = PageVisibleAlgorithm.CANVAS;
    public static boolean openBadTokenHook = true;
    public static boolean needCanvasAlgorithm = true;
    public static boolean needSpecificViewAreaAlgorithm = false;
    public static boolean needShadowAlgorithm = false;
    public static boolean needWeexProcedureParent = false;
    public static boolean endWeexProcedureInF2B = false;
    public static boolean supportMasterView = false;
    public static boolean needDispatchRenderStandard = true;
}
