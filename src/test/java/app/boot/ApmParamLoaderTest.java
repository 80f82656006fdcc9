/*
 * Robolectric tests that seed the "apm" preference file, run the start-up code and check the
 * static switches it sets. One test goes through ApmFacade.init3 for the saved values. The other
 * calls ApmParamLoader directly for the global_sample override.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.taobao.application.common.impl.AppPreferencesImpl;
import com.taobao.monitor.impl.common.ApmConfig;
import com.taobao.monitor.impl.common.PageVisibleAlgorithm;
import com.taobao.monitor.procedure.ProcedureGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApmParamLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void attach() {
        // Each test needs the application attached before any start-up code reads it.
        AppContext.getInstance().attach(app);
    }

    /** The switch is static: later starts in this process must not find the watcher sampled. */
    @After
    public void stopWatcher() {
        BlockWatcher.stop();
    }

    @Test
    public void startLoadsSavedSwitchesIntoStaticConfig() {
        app.getSharedPreferences("apm", Context.MODE_PRIVATE).edit()
                .putBoolean("isApm", false)
                .putBoolean("need_specific_view_area_algorithm", true)
                .putBoolean("need_canvas_algorithm", false)
                .putBoolean("block_watcher_sample", true)
                .putInt("default_algorithm", PageVisibleAlgorithm.SHADOW.ordinal())
                .putString("special_page_sample", "always:1.0,never:0,broken")
                .apply();
        // Set away from "normal" so the assertion below shows the start rewrote it.
        ProcedureGlobal.speedFlag = "fast";

        ApmFacade.init3(app);

        // Both the saved isApm false and an isApmSpeed of false are expected after start.
        assertFalse(AppPreferencesImpl.instance().getBoolean("isApm", true));
        assertFalse(AppPreferencesImpl.instance().getBoolean("isApmSpeed", true));
        assertEquals("normal", ProcedureGlobal.speedFlag);
        assertTrue(ApmConfig.needSpecificViewAreaAlgorithm);
        assertFalse(ApmConfig.needCanvasAlgorithm);
        assertTrue(BlockWatcher.enabled);
        assertEquals(PageVisibleAlgorithm.SHADOW, ApmConfig.defaultAlgorithm);
        // "always" at rate 1.0 is registered and "never" at 0 is not, and the malformed "broken"
        // entry must not stop the load.
        assertTrue(SpecialPageRegistry.contains("always"));
        assertFalse(SpecialPageRegistry.contains("never"));
    }

    @Test
    public void globalSampleOffForcesSampledFlagsOffAndInvertedOnes() {
        app.getSharedPreferences("apm", Context.MODE_PRIVATE).edit()
                .putBoolean("global_sample", false)
                .putBoolean("need_canvas_algorithm", true)
                .apply();

        // The second argument is null here, so the loader must manage without it.
        ApmParamLoader.getInstance().init(app, null);

        // need_canvas_algorithm was saved true, yet global_sample false turns it off, while the
        // two flags below are expected on.
        assertFalse(ApmConfig.needCanvasAlgorithm);
        assertFalse(ApmConfig.pageLoadSample);
        assertTrue(ApmConfig.needWeexProcedureParent);
        assertTrue(ApmConfig.supportMasterView);
    }
}
