/*
 * Flags today as stuck when the stored step records at offsets -1 and -2 from StepRecordStorage
 * share the same base step count and both end with a final count of 0, and today's newest
 * pedometer callback reports that same base count. Today's samples arrive sorted by startAnalyze,
 * so the last element is the newest.
 */
package com.alibaba.health.pedometer.core.detector.rule;

import com.alibaba.health.pedometer.core.datasource.sensor.core.StepRecordStorage;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepInfoRecord;
import com.alibaba.health.pedometer.core.detector.DetectorData;
import com.alibaba.health.pedometer.core.detector.DetectorMetaData;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;

import java.util.List;

/**
 * 昨日与前日的基准步数相同且昨日最终步数为0时，若今日回调的步数仍等于昨日基准步数，则判定为异常。
 */
public class DetectRule2 extends AbstractDetectRule {

    /**
     * 命中返回true,无命中返回false
     */
    @Override
    public boolean ruleHit(DetectorData todayData, DetectorData yesterdayData, DetectorData beforeYesYesterdayData) {
        StepInfoRecord yesterdayRecord = StepRecordStorage.get().getStepRecordByDate(-1);
        StepInfoRecord beforeYesterdayRecord = StepRecordStorage.get().getStepRecordByDate(-2);
        // Missing records or base steps leave no history to compare, so the rule misses.
        if (null == yesterdayRecord || null == yesterdayRecord.baseStep
                || null == beforeYesterdayRecord || null == beforeYesterdayRecord.baseStep) {
            return false;
        }
        if (yesterdayRecord.baseStep.count != beforeYesterdayRecord.baseStep.count
                || yesterdayRecord.finalDailyCount != beforeYesterdayRecord.finalDailyCount
                || yesterdayRecord.finalDailyCount != 0) {
            return false;
        }
        // todayData is read without a null check; startAnalyze only calls with a non-empty today
        // record.
        List<DetectorMetaData> metaDataList = todayData.metaDataList;
        if (null == metaDataList || metaDataList.isEmpty()) {
            return false;
        }
        int size = metaDataList.size();
        DetectorMetaData lastMetaData = metaDataList.get(size - 1);
        // The newest sample lacks a callback: the newest earlier callback decides, and if none of
        // at least two samples has one, the rule hits because no steps are being reported.
        if (!lastMetaData.pedometerHasCallback) {
            if (size < 2) {
                return false;
            }
            for (int i = size - 2; i >= 0; i--) {
                DetectorMetaData metaData = metaDataList.get(i);
                if (null != metaData && metaData.pedometerHasCallback) {
                    if (metaData.stepCount == yesterdayRecord.baseStep.count) {
                        HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule2..equals history");
                        return true;
                    }
                    return false;
                }
            }
            HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule2..no callback");
            return true;
        } else {
            // Example: a base of 8000 on both days and a callback of 8000 today is a hit; 8120 is
            // not.
            if (lastMetaData.stepCount == yesterdayRecord.baseStep.count) {
                HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule2..equals");
                return true;
            }
            return false;
        }
    }

    @Override
    public String getRuleName() {
        return RULE_NAMES[1];
    }
}
