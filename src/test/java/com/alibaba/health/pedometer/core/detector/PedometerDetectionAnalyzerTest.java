/*
 * Tests rule 1 of PedometerDetectionAnalyzer, which is switched on by "step_detect_rule1" in setUp
 * and cleared again in tearDown. Each test feeds two js_api samples with the same count of 3000
 * and runs startAnalyze. Samples at 10:00 and 16:00 (six hours apart) are flagged abnormal, and a
 * newly loaded analyzer still reports the flag. Samples at 12:00 and 16:00 (four hours apart) are
 * not flagged.
 */
package com.alibaba.health.pedometer.core.detector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.health.pedometer.PedometerTestSupport;
import com.alibaba.health.pedometer.core.util.TimeHelper;
import com.brilevan.treasure.pedometer.PedometerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PedometerDetectionAnalyzerTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PedometerTestSupport.prepareDevice(app);
        PedometerManager.init();
        PedometerTestSupport.setConfig(app, Collections.singletonMap("step_detect_rule1", "true"));
    }

    @After
    public void tearDown() {
        PedometerTestSupport.setConfig(app, Collections.<String, String>emptyMap());
    }

    private static DetectorMetaData jsApiSample(long hourOfToday, int steps) {
        DetectorMetaData data = new DetectorMetaData();
        data.action = "js_api";
        // The sample time is today's midnight plus the given hours. For example, hour 10 gives
        // midnight + 36,000,000 ms.
        data.timeInMills = TimeHelper.getZeroTimeOfToday() + hourOfToday * HOUR;
        data.pedometerHasCallback = true;
        data.stepCount = steps;
        return data;
    }

    @Test
    public void rule1FlagsACountStuckForFiveHoursAndTheFlagIsStored() {
        PedometerDetectionAnalyzer analyzer = new PedometerDetectionAnalyzer();
        analyzer.initDetectionMetaData();
        analyzer.addMetaData(jsApiSample(10, 3000));
        analyzer.addMetaData(jsApiSample(16, 3000));

        analyzer.startAnalyze(0);

        assertTrue(analyzer.isPedometerAbnormal());
        // A second analyzer that only loads its metadata still reports abnormal, which shows the
        // flag was stored and not just kept in the first instance.
        PedometerDetectionAnalyzer reloaded = new PedometerDetectionAnalyzer();
        reloaded.initDetectionMetaData();
        assertTrue(reloaded.isPedometerAbnormal());
    }

    @Test
    public void rule1IgnoresSamplesCloserThanTheInterval() {
        PedometerDetectionAnalyzer analyzer = new PedometerDetectionAnalyzer();
        analyzer.initDetectionMetaData();
        analyzer.addMetaData(jsApiSample(12, 3000));
        analyzer.addMetaData(jsApiSample(16, 3000));

        analyzer.startAnalyze(0);

        assertFalse(analyzer.isPedometerAbnormal());
    }
}
