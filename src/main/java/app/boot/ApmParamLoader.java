/*
 * Loads monitoring switches at startup from the "apm" SharedPreferences file and an optional
 * extra-parameter map, and writes them into global static configuration. init runs four loaders in
 * a fixed order: the speed flag, the APM on/off preferences, the sampling and algorithm switches,
 * then per-page random sampling. Other code reads these values later, among them AlgorithmSelector
 * and BlockWatcher, so init has to run before they start. The loader is a lazily created
 * singleton.
 */
package app.boot;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.android.speed.TBSpeed;
import com.taobao.application.common.impl.AppPreferencesImpl;
import com.taobao.monitor.common.ProcedureConfig;
import com.taobao.monitor.impl.common.ApmConfig;
import com.taobao.monitor.impl.common.PageVisibleAlgorithm;
import com.taobao.monitor.procedure.ProcedureGlobal;

import java.util.HashMap;
import java.util.Random;

public class ApmParamLoader {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final ApmParamLoader instance = new ApmParamLoader();
    }

    private ApmParamLoader() {
    }

    public static ApmParamLoader getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Application app, HashMap<String, Object> extraParam) {
        loadSpeedFlag(extraParam);
        SharedPreferences sp = app.getSharedPreferences("apm", Context.MODE_PRIVATE);
        loadApmSwitches(app, sp);
        loadSampleParams(sp);
        loadSpecialPageSamples(sp);
    }

    private void loadSpeedFlag(HashMap<String, Object> extraParam) {
        // A null map leaves the speed flag untouched. A map without a String "speedFlag" entry
        // sets it to "normal".
        if (extraParam == null) return;
        Object val = extraParam.get("speedFlag");
        if (val instanceof String) {
            ProcedureGlobal.speedFlag = (String) val;
        } else {
            ProcedureGlobal.speedFlag = "normal";
        }
    }

    private void loadApmSwitches(Application app, SharedPreferences sp) {
        boolean isApm = sp.getBoolean("isApm", true);
        AppPreferencesImpl.instance().putBoolean("isApm", isApm);
        // isApmSpeed is true only when APM is on and the speed-edition check for "apm" passes. The
        // non-short-circuit & still runs the speed check when isApm is false.
        AppPreferencesImpl.instance().putBoolean("isApmSpeed", isApm & TBSpeed.isSpeedEdition(app, "apm"));
    }

    private void loadSampleParams(SharedPreferences sp) {
        // global_sample is a master switch. When it is false, every switch ANDed with it below
        // becomes false. Every switch ORed with its negation (the weex procedure and master-view
        // ones) becomes true, whatever is stored.
        boolean globalSample = sp.getBoolean("global_sample", true);
        TraceLog.trace("ParamCache", "global_sample", globalSample);

        ApmConfig.needActivityPage = sp.getBoolean("need_activity_page", true);
        TraceLog.trace("ParamCache", "need_activity_page", ApmConfig.needActivityPage);

        // The three page sample switches default to their current ApmConfig value, so a missing
        // key keeps whatever was already set.
        ApmConfig.pageLoadSample = globalSample && sp.getBoolean("page_load_sample", ApmConfig.pageLoadSample);
        TraceLog.trace("ParamCache", "page_load_sample", ApmConfig.pageLoadSample);

        ApmConfig.fragmentPageLoadSample = globalSample
                && sp.getBoolean("fragment_page_load_sample", ApmConfig.fragmentPageLoadSample);
        TraceLog.trace("ParamCache", "fragment_page_load_sample", ApmConfig.fragmentPageLoadSample);

        ApmConfig.customPageSample = globalSample && sp.getBoolean("custom_page_sample", ApmConfig.customPageSample);
        TraceLog.trace("ParamCache", "custom_page_sample", ApmConfig.customPageSample);

        boolean needParamMapCopy = globalSample && sp.getBoolean("need_procedure_param_map_copy", false);
        ProcedureConfig.needParamMapCopy = needParamMapCopy;
        ParamCopyFlag.enabled = needParamMapCopy;
        TraceLog.trace("ParamCache", "need_procedure_param_map_copy", ParamCopyFlag.enabled);

        // The default algorithm is stored as an enum ordinal and converted back with
        // PageVisibleAlgorithm.valueOf. A missing key falls back to the ordinal of
        // AlgorithmType.defaultAlgorithm.
        final int alg = sp.getInt("default_algorithm", AlgorithmType.defaultAlgorithm.ordinal());
        ApmConfig.defaultAlgorithm = PageVisibleAlgorithm.valueOf(alg);
        TraceLog.trace("ParamCache", "default_algorithm", ApmConfig.defaultAlgorithm);

        ApmConfig.openBadTokenHook = globalSample && sp.getBoolean("open_bad_token_hook", true);

        ApmConfig.needCanvasAlgorithm = globalSample && sp.getBoolean("need_canvas_algorithm", true);
        TraceLog.trace("ParamCache", "need_canvas_algorithm", ApmConfig.needCanvasAlgorithm);

        ApmConfig.needSpecificViewAreaAlgorithm = globalSample
                && sp.getBoolean("need_specific_view_area_algorithm", false);
        TraceLog.trace("ParamCache", "need_specific_view_area_algorithm", ApmConfig.needSpecificViewAreaAlgorithm);

        ApmConfig.needShadowAlgorithm = globalSample && sp.getBoolean("need_shadow_algorithm", false);
        TraceLog.trace("ParamCache", "need_shadow_algorithm", ApmConfig.needShadowAlgorithm);

        // The block watcher flag is only updated on API 16 and above, matching BlockWatcher's API
        // requirement. Older devices keep the prior value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            BlockWatcher.enabled = globalSample && sp.getBoolean("block_watcher_sample", BlockWatcher.enabled);
        }

        ApmConfig.needWeexProcedureParent = !globalSample || sp.getBoolean("need_weex_procedure_parent", false);
        TraceLog.trace("ParamCache", "need_weex_procedure_parent", ApmConfig.needWeexProcedureParent);

        ApmConfig.endWeexProcedureInF2B = !globalSample || sp.getBoolean("end_weex_procedure_in_f2b", false);
        TraceLog.trace("ParamCache", "end_weex_procedure_in_f2b", ApmConfig.endWeexProcedureInF2B);

        ApmConfig.supportMasterView = !globalSample || sp.getBoolean("support_master_view", false);
        TraceLog.trace("ParamCache", "support_master_view", ApmConfig.supportMasterView);

        ApmConfig.needDispatchRenderStandard = globalSample && sp.getBoolean("need_dispatch_render_standard", true);
        TraceLog.trace("ParamCache", "need_dispatch_render_standard", ApmConfig.needDispatchRenderStandard);
    }

    /**
     * Parses a comma-separated list of "page:probability" pairs such as "home:0.3,detail:0.8". One
     * random draw in [0,1) is shared by all entries: a draw of 0.5 registers only detail, and a
     * draw of 0.2 registers both. Entries without exactly one colon are skipped. A malformed
     * number ends processing of the remaining entries silently, because the exception is caught
     * outside the loop.
     */
    private void loadSpecialPageSamples(SharedPreferences sp) {
        String spec = sp.getString("special_page_sample", "");
        try {
            if (TextUtils.isEmpty(spec)) return;
            Random random = new Random(System.currentTimeMillis());
            float draw = random.nextFloat();
            TraceLog.trace("ParamCache", "computeRandomSample", draw);

            String[] list = spec.split(",");
            if (list.length > 0) {
                for (String item : list) {
                    String[] itemArr = item.split(":");
                    if (itemArr.length == 2 && draw < Float.parseFloat(itemArr[1])) {
                        String pageName = itemArr[0];
                        SpecialPageRegistry.add(pageName);
                        TraceLog.trace("ParamCache", "special_page_sample", pageName);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
