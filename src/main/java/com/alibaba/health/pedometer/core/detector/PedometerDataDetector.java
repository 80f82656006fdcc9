/*
 * Singleton that runs one detection round at a time. startCollectMetaData opens a sample when the
 * trigger source qualifies, and marks the round running with a fresh latch. stopCollectMetaData
 * passes the sample to PedometerDetectionAnalyzer on the detector executor, and postNotify then
 * releases the latch and tells the listeners. isPedometerAbnormalWithLock waits up to two seconds
 * for a running round before it reads the analyzer's result. A stop with no started sample does
 * nothing.
 */
package com.alibaba.health.pedometer.core.detector;

import android.os.SystemClock;

import com.alibaba.health.pedometer.core.proxy.ThreadExecutor;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;
import com.alibaba.health.pedometer.core.trigger.TriggerPointAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PedometerDataDetector {

    /**
     * Holder class: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class PedometerDataDetectorInner {
        private static final PedometerDataDetector instance = new PedometerDataDetector();
    }

    /**
     * 外部直接调用getInstance即可
     */
    public static PedometerDataDetector getInstance() {
        return PedometerDataDetectorInner.instance;
    }

    private PedometerDetectionAnalyzer analyzer = new PedometerDetectionAnalyzer();
    private AtomicBoolean collecting = new AtomicBoolean(false);
    private AtomicBoolean detectionRunning = new AtomicBoolean(false);
    private List<PedometerDetectionFinishedListener> listeners = Collections.synchronizedList(new ArrayList<PedometerDetectionFinishedListener>());
    private DetectorMetaData currentMetaData;
    private volatile long lastTriggerTime;
    /**
     * Replaced at the start of each round; volatile so waiting threads see the latch of the
     * current round.
     */
    private volatile CountDownLatch detectionLatch;


    private PedometerDataDetector() {

    }

    public void initDetectionMetaData() {
        analyzer.initDetectionMetaData();
    }

    /**
     * A new latch is made only when no round is running, so repeated calls within one round share
     * a single latch.
     */
    public void preNotify() {
        if (!detectionRunning.get()) {
            detectionLatch = new CountDownLatch(1);
            detectionRunning.set(true);
        }
    }

    /**
     * Only the first call after preNotify counts down and notifies; listeners run on the calling
     * thread, which is the detector executor when called from stopCollectMetaData.
     */
    public void postNotify() {
        if (detectionRunning.get()) {
            detectionRunning.set(false);
            if (detectionLatch != null) {
                detectionLatch.countDown();
            }
            for (PedometerDetectionFinishedListener listener : listeners) {
                listener.detectionFinished();
            }
        }
    }

    public void startCollectMetaData() {
        if (shouldStartCollecting()) {
            preNotify();
            collecting.set(true);
            currentMetaData = new DetectorMetaData();
            currentMetaData.timeInMills = System.currentTimeMillis();
            currentMetaData.action = TriggerPointAgent.getInstance().getPointSource();
        }
    }

    public void stopCollectMetaData(int dailyCount) {
        if (currentMetaData == null) {
            return;
        }

        // The sample is taken and the field cleared before the async work, so a later start can
        // open a new sample at once.
        final DetectorMetaData metaData = currentMetaData;
        currentMetaData = null;
        ThreadExecutor threadExecutor = HealthProxy.get(ThreadExecutor.class);
        // The analysis runs on the detector-only executor. postNotify follows addMetaData and
        // startAnalyze, also when they fail.
        threadExecutor.executeDetectorOnly(new Runnable() {
            @Override
            public void run() {
                try {
                    analyzer.addMetaData(metaData);
                    analyzer.startAnalyze(dailyCount);
                    collecting.set(false);
                    postNotify();
                } catch (Throwable e) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("error", "analyse: " + e.toString());
                    UserTraceManager.onEvent("pedometer_detection", params, 0);
                    HealthLogger.e("HealthPedometer#DetectionAnalyzer", "stopCollectMetaData..e:" + e);
                    collecting.set(false);
                    postNotify();
                }
            }
        });

    }

    private boolean isDetectionRunning() {
        return detectionRunning.get();
    }

    /**
     * 可能阻塞2s
     */
    public boolean isPedometerAbnormalWithLock() {
        // Waits only while a round is running and its latch is still closed; after a timeout or an
        // interrupt it returns whatever result the analyzer has.
        if (isDetectionRunning()) {
            try {
                if (detectionLatch != null && detectionLatch.getCount() > 0) {
                    long start = SystemClock.elapsedRealtime();
                    detectionLatch.await(2, TimeUnit.SECONDS);
                    HealthLogger.e("HealthPedometer#DetectionAnalyzer", "getDetectionResult..wait: " + (SystemClock.elapsedRealtime() - start));
                }
            } catch (InterruptedException e) {
                HealthLogger.e("HealthPedometer#DetectionAnalyzer", "getDetectionResult..e:" + e);
            }
        }
        return analyzer.isPedometerAbnormal();
    }

    /**
     * Returns the analyzer's result at once, without waiting for a running round.
     */
    public boolean isPedometerAbnormal() {
        return analyzer.isPedometerAbnormal();
    }

    public void addDetectionFinishedListener(PedometerDetectionFinishedListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * The sample still being collected, or null between stop and the next qualifying start.
     */
    public DetectorMetaData getDetectorMetaData() {
        return currentMetaData;
    }

    /**
     * Accepts js_api, login, brought_to_foreground and screen_on; foreground triggers within 60 s
     * of the last accepted trigger are refused, timed with elapsedRealtime so wall-clock changes
     * have no effect.
     */
    private boolean shouldStartCollecting() {
        String source = TriggerPointAgent.getInstance().getPointSource();
        // 60s内只允许一次回到前台触发采集
        if ("brought_to_foreground".equals(source)) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastTriggerTime < 60 * 1000) {
                return false;
            }
        }
        boolean should = "js_api".equals(source)
                || "login".equals(source)
                || "brought_to_foreground".equals(source)
                || "screen_on".equals(source);

        if (should) {
            // Set by any accepted source, so a js_api trigger also blocks a brought_to_foreground
            // trigger for the next 60 s.
            lastTriggerTime = SystemClock.elapsedRealtime();
        }
        return should;
    }

    /**
     * Called from postNotify once each round ends, including rounds whose analysis failed.
     */
    public interface PedometerDetectionFinishedListener {

        void detectionFinished();
    }
}
