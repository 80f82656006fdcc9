/*
 * Decides whether a detection sample is a hit for this rule, given the current sample and two
 * earlier ones that must both already be flagged abnormal. It checks the newest metadata entry of
 * the current sample. If that entry had no callback, it checks the latest earlier entry that did.
 * The chosen entry's step count is compared with the base step of the record that
 * StepRecordStorage returns for -1. A match, or no callback anywhere in the list, is a hit; a
 * mismatch or a missing record is not.
 */
package com.alibaba.health.pedometer.core.detector.rule;

import com.alibaba.health.pedometer.core.datasource.sensor.core.StepRecordStorage;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepInfoRecord;
import com.alibaba.health.pedometer.core.detector.DetectorData;
import com.alibaba.health.pedometer.core.detector.DetectorMetaData;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;

import java.util.List;

/**
 * 输入当前数据的相关性较弱
 * 发生在jsapi中
 */
public class DetectRule4 extends AbstractDetectRule {

    @Override
    public boolean ruleHit(DetectorData current, DetectorData desc1, DetectorData desc2) {
        // Both earlier samples must already be abnormal, and any null input also means no hit.
        if (current == null || desc1 == null || desc2 == null || !desc1.getDetectAbnormal() || !desc2.getDetectAbnormal()) {
            return false;
        }

        List<DetectorMetaData> historyRecordList = current.metaDataList;
        if (historyRecordList == null || historyRecordList.isEmpty()) {
            return false;
        }

        int size = historyRecordList.size();

        // The last entry is checked first, and earlier entries are scanned only when it had no
        // callback.
        DetectorMetaData detectorMetaData = historyRecordList.get(size - 1);
        if (detectorMetaData == null) {
            return false;
        }
        if (detectorMetaData.pedometerHasCallback) {
            //如果jsapi自身存在回调，对比重启后第一次步数回调上来时的步数
            StepInfoRecord record = StepRecordStorage.get().getStepRecordByDate(-1);
            if (record != null && record.baseStep != null && detectorMetaData.stepCount == record.baseStep.count) {
                HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule4..equal");
                return true;
            }
            return false;
        }

        // With one sample there is nothing earlier to search, so no sample had a callback and this is a hit.
        if (size < 2) {
            HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule4..jsapi no callback");
            return true;
        }

        //向前寻找最近的一次有回调的点
        for (int i = size - 2; i >= 0; i--) {
            DetectorMetaData historyRecord = historyRecordList.get(i);
            if (historyRecord != null && historyRecord.pedometerHasCallback) {
                //如果jsapi自身存在回调，对比重启后第一次步数回调上来时的步数
                StepInfoRecord record = StepRecordStorage.get().getStepRecordByDate(-1);
                if (record != null && record.baseStep != null && historyRecord.stepCount == record.baseStep.count) {
                    HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule4..equal history");
                    return true;
                }
                return false;
            }
        }

        // Reached when no earlier entry had a callback.
        HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule4..jsapi no callback");
        return true;
    }

    @Override
    public String getRuleName() {
        // Index 3 is the fourth name in RULE_NAMES.
        return RULE_NAMES[3];
    }
}
