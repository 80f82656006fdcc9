/*
 * Keeps a per-day history of pedometer samples, saves it through DetectionDataStorage and decides
 * whether today's step counting looks stuck. initDetectionMetaData must run first: it loads
 * today's record plus the two previous days, and until then todayData stays null, so addMetaData
 * and startAnalyze do nothing. Each added sample is wrapped in a new DetectorMetaData, appended to
 * todayData and saved at once. startAnalyze sorts the lists and asks the rules in order; the first
 * hit marks today abnormal and saves the verdict. A later pass where the enabled rules all miss
 * flips an abnormal day back to normal, and each change emits a trace event.
 */
package com.alibaba.health.pedometer.core.detector;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.health.pedometer.core.detector.rule.AbstractDetectRule;
import com.alibaba.health.pedometer.core.detector.rule.DetectRule1;
import com.alibaba.health.pedometer.core.detector.rule.DetectRule2;
import com.alibaba.health.pedometer.core.detector.rule.DetectRule3;
import com.alibaba.health.pedometer.core.detector.rule.DetectRule4;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PedometerDetectionAnalyzer {
    public static final String TAG = "HealthPedometer#DetectionAnalyzer";

    /**
     * Asked in this order by startAnalyze, which stops at the first enabled rule that hits, so an
     * earlier rule's verdict hides the later ones.
     */
    private List<AbstractDetectRule> ruleList = new ArrayList<>();
    private DetectorData todayData;
    /**
     * Yesterday and the day before stay null when nothing is stored or parsing yields nothing;
     * they are passed to the rules as they are.
     */
    private DetectorData yesterdayData;
    private DetectorData beforeYesterdayData;
    private DetectionDataStorage detectionDataStorage;
    /**
     * Makes loading happen once per instance; it is set even when loading failed, so a failed load
     * is not retried.
     */
    private boolean initialized;

    public PedometerDetectionAnalyzer() {
        ruleList.add(new DetectRule1());
        ruleList.add(new DetectRule2());
        ruleList.add(new DetectRule3());
        ruleList.add(new DetectRule4());
        detectionDataStorage = new DetectionDataStorage();
    }

    public void initDetectionMetaData() {
        if (initialized) {
            return;
        }
        try {
            String todayJson = detectionDataStorage.getTodayDetectionData();
            if (TextUtils.isEmpty(todayJson)) {
                resetTodayData();
            } else {
                todayData = JSON.parseObject(todayJson, DetectorData.class);
                if (todayData == null) {
                    resetTodayData();
                } else if (TextUtils.isEmpty(todayData.formatDate)) {
                    todayData.formatDate = TimeHelper.getTodayByDate();
                }
            }
            HealthLogger.d(TAG, "initDetectionMetaData: " + todayData.toString());
            yesterdayData = JSON.parseObject(detectionDataStorage.getYesterdayDetectionData(), DetectorData.class);
            beforeYesterdayData = JSON.parseObject(detectionDataStorage.getBeforeYesterdayDetectionData(), DetectorData.class);
        } catch (Throwable e) {
            Map<String, Object> values = new HashMap<>();
            values.put("error", e.toString());
            UserTraceManager.onEvent("pedometer_detection", values, 0);
            HealthLogger.e(TAG, "initDetectionMetaData..e:" + e);
            if (null == todayData) {
                resetTodayData();
            }
        }
        try {
            // Cleanup has its own try, so a failure there cannot keep initialized from being set.
            detectionDataStorage.clearHistoryDetectData();
        } catch (Throwable e) {
            HealthLogger.e(TAG, "clearHistoryDetectData..e:" + e);
        }
        initialized = true;
    }

    private void resetTodayData() {
        todayData = new DetectorData();
        todayData.formatDate = TimeHelper.getTodayByDate();
        // A synchronized list, so that single add and clear calls from different threads are each
        // applied whole.
        todayData.metaDataList = Collections.synchronizedList(new ArrayList<>());
    }

    public void addMetaData(DetectorMetaData metaData) {
        // Ignored before initDetectionMetaData has run or when the loaded record has no list.
        if (metaData != null && null != todayData && null != todayData.metaDataList) {
            // Roll over to a new day first, so the sample never lands in the previous day's list.
            resetIfDateChanged(todayData);
            this.todayData.metaDataList.add(new DetectorMetaData(metaData));
            // Saved after every sample, so the stored record always includes the newest one.
            detectionDataStorage.putTodayDetectionData(todayData.toString());
            HealthLogger.d(TAG, "addMetaData: " + metaData.toString());
        }
    }

    /**
     * Only called with todayData. On a new date it empties the samples, drops the step count,
     * timestamp and verdict, and rereads the two earlier days from storage; if that read fails,
     * both are null and the rules receive null for them.
     */
    private void resetIfDateChanged(DetectorData detectorData) {
        String todayFormat = TimeHelper.getTodayByDate();
        if (!TextUtils.equals(todayFormat, detectorData.formatDate)) {
            todayData.metaDataList.clear();
            todayData.formatDate = todayFormat;
            todayData.lastStepCount = 0;
            todayData.isAvailable = null;
            todayData.timeInMills = 0L;
            try {
                yesterdayData = JSON.parseObject(detectionDataStorage.getYesterdayDetectionData(), DetectorData.class);
                beforeYesterdayData = JSON.parseObject(detectionDataStorage.getBeforeYesterdayDetectionData(), DetectorData.class);
            } catch (Throwable e) {
                yesterdayData = null;
                beforeYesterdayData = null;
                HealthLogger.e(TAG, "resetIfDateChanged..e:" + e);
            }
        }
    }

    /**
     * stepThreshold picks the path. Above 100000, today is marked abnormal under the rule name
     * "100000". From 1 to 100000, the day counts as normal without running the rules. Zero or less
     * runs the rules. For example, 150000 marks abnormal, 5000 only clears an earlier abnormal
     * verdict, and 0 evaluates the rules.
     */
    public void startAnalyze(int stepThreshold) {
        if (null != todayData && null != todayData.metaDataList && !todayData.metaDataList.isEmpty()) {
            try {
                if (stepThreshold > 100000) {
                    reportAbnormal("100000");
                    HealthLogger.d(TAG, "startAnalyze hit rule0:" + stepThreshold);
                    return;
                }
                if (stepThreshold > 0) {
                    reportNormal();
                    return;
                }
                // The rules take the last element as the newest sample, so each list is put in
                // DetectorMetaData's natural order first.
                Collections.sort(todayData.metaDataList);
                if (this.yesterdayData != null && null != this.yesterdayData.metaDataList) {
                    Collections.sort(this.yesterdayData.metaDataList);
                }
                if (null != beforeYesterdayData && null != beforeYesterdayData.metaDataList) {
                    Collections.sort(beforeYesterdayData.metaDataList);
                }
                // Stays null when no rule is enabled, in which case neither report runs and the
                // stored verdict is unchanged; "false" means at least one enabled rule ran and
                // none hit.
                String hasAbnormal = null;
                for (AbstractDetectRule rule : ruleList) {
                    if (rule != null && rule.enabled()) {
                        if (rule.ruleHit(todayData, yesterdayData, beforeYesterdayData)) {
                            reportAbnormal(rule.getRuleName());
                            HealthLogger.d(TAG, "startAnalyze hit rule:" + rule.getRuleName());
                            hasAbnormal = "true";
                            break;
                        } else {
                            hasAbnormal = "false";
                        }
                    }
                }
                if ("false".equals(hasAbnormal)) {
                    reportNormal();
                }
            } catch (Throwable e) {
                Map<String, Object> values = new HashMap<>();
                values.put("error", e.toString());
                UserTraceManager.onEvent("pedometer_detection", values, 0);
                HealthLogger.e(TAG, "startAnalyze..e:" + e);
            }
        } else {
            HealthLogger.d(TAG, "startAnalyze data is empty");
        }
    }

    /**
     * Runs on every hit, even when today is already abnormal, so timeInMills moves to the latest
     * hit; DetectRule1's abnormal path then counts earlier samples only when they are newer than
     * that time. lastStepCount keeps the count seen as stuck.
     */
    private void reportAbnormal(String ruleName) {
        todayData.setDetectAbnormal();
        todayData.timeInMills = System.currentTimeMillis();
        todayData.lastStepCount = getAbnormalLastStepCount();
        detectionDataStorage.putTodayDetectionData(todayData.toString());
        Map<String, Object> values = new HashMap<>();
        values.put("abnormal", todayData.toString());
        values.put("rule", ruleName);
        UserTraceManager.onEvent("pedometer_detection", values, 0);
    }

    /**
     * Acts only on an abnormal-to-normal change, so the "correct" event fires once per recovery
     * and repeated normal passes write nothing.
     */
    private void reportNormal() {
        if (!todayData.getDetectAbnormal()) {
            return;
        }
        todayData.setDetectNormal();
        todayData.timeInMills = System.currentTimeMillis();
        detectionDataStorage.putTodayDetectionData(todayData.toString());
        Map<String, Object> values = new HashMap<>();
        values.put("correct", todayData.toString());
        UserTraceManager.onEvent("pedometer_detection", values, 0);
    }

    /**
     * Scans from the newest sample back and returns the first step count reported by a pedometer
     * callback, or 0 if no sample has one. For samples [callback 100, no callback, callback 250,
     * no callback] it returns 250. Needs todayData with a list, which startAnalyze has checked
     * before reportAbnormal calls this.
     */
    public int getAbnormalLastStepCount() {
        for (int i = todayData.metaDataList.size() - 1; i >= 0; i--) {
            DetectorMetaData metaData = todayData.metaDataList.get(i);
            if (null != metaData && metaData.pedometerHasCallback) {
                return metaData.stepCount;
            }
        }
        return 0;
    }

    /**
     * False before initialization.
     */
    public boolean isPedometerAbnormal() {
        if (null == todayData) {
            return false;
        }
        return todayData.getDetectAbnormal();
    }

}
