/*
 * Compares today's pedometer callbacks with the last step count stored for the day at
 * StepRecordStorage offset -1, treating equality as a count that has not moved since then. The
 * path depends on yesterdayData's own verdict. When yesterday was fine, only a newest js_api
 * sample at or after getTodayTime_18, with an earlier sample more than an hour before it, is
 * judged. When yesterday was already abnormal, the newest callback of the day is compared
 * directly.
 */
package com.alibaba.health.pedometer.core.detector.rule;

import com.alibaba.health.pedometer.core.datasource.sensor.core.StepRecordStorage;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepInfoRecord;
import com.alibaba.health.pedometer.core.detector.DetectorData;
import com.alibaba.health.pedometer.core.detector.DetectorMetaData;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;

import java.util.List;

/**
 * 当日步数依赖昨日步数进行累加，若当日回调的步数等于昨日记录的最后步数，则判定为异常：<p>
 * (1)昨日未异常时，仅在【今日18点后】的JS调用中判断;<p>
 * (2)昨日已异常时，直接比较最近一次回调的步数。
 */
public class DetectRule3 extends AbstractDetectRule {

    /**
     * 命中返回true,无命中返回false
     */
    @Override
    public boolean ruleHit(DetectorData todayData, DetectorData yesterdayData, DetectorData beforeYesYesterdayData) {
        // Without yesterday's detection record the rule cannot choose a path, so it misses.
        if (yesterdayData == null || null == todayData) {
            return false;
        }
        List<DetectorMetaData> metaDataList = todayData.metaDataList;
        if (null == metaDataList || metaDataList.isEmpty()) {
            return false;
        }
        int size = metaDataList.size();
        DetectorMetaData lastMetaData = metaDataList.get(size - 1);
        if (null == lastMetaData) {
            return false;
        }

        StepInfoRecord yesterdayRecord = StepRecordStorage.get().getStepRecordByDate(-1);
        // No stored last step for yesterday leaves nothing to compare against.
        if (null == yesterdayRecord || null == yesterdayRecord.lastStep) {
            return false;
        }
        int yesterdayStep = yesterdayRecord.lastStep.count;
        if (!yesterdayData.getDetectAbnormal()) {
            // yesterday ok
            if (!"js_api".equals(lastMetaData.action)) {
                return false;
            }
            if (lastMetaData.timeInMills < getTodayTime_18()) {
                return false;
            }
            if (size < 2) {
                return false;
            }
            // The first sample in list order more than one hour before the newest one anchors the
            // check; every branch below returns, so no later sample is tried as an anchor, and
            // with no such sample the rule misses.
            for (int i = 0; i < size - 1; i++) {
                DetectorMetaData metaData = metaDataList.get(i);
                if (null == metaData) {
                    continue;
                }
                if (lastMetaData.timeInMills - metaData.timeInMills > 3600000L) {
                    // The newest call carries a callback: a hit only if it equals yesterday's last
                    // count, for example 6200 and 6200.
                    if (lastMetaData.pedometerHasCallback) {
                        if (lastMetaData.stepCount == yesterdayStep) {
                            HealthLogger.d("HealthPedometer#DetectionAnalyzer", "ruleHit: today abnormal step equals");
                            return true;
                        }
                        return false;
                    }
                    String keepFind = null;
                    // The newest call has no callback. Scanning from newest down, the first
                    // qualifying sample with a callback decides; qualifying samples without
                    // callbacks only set keepFind.
                    for (int j = size - 2; j >= i; j--) {
                        DetectorMetaData preMetaData = metaDataList.get(j);
                        if (null == preMetaData) {
                            continue;
                        }
                        // Qualifying means after 18:00 and more than an hour after the anchor.
                        // Example: yesterday ended at 6200 and the anchor is at 08:00; a 19:00
                        // callback of 6200 qualifies and hits, while a 17:30 sample is skipped
                        // whatever its count.
                        if (preMetaData.timeInMills > getTodayTime_18()
                                && preMetaData.timeInMills - metaData.timeInMills > 3600000L) {
                            if (preMetaData.pedometerHasCallback) {
                                if (preMetaData.stepCount == yesterdayStep) {
                                    HealthLogger.d("HealthPedometer#DetectionAnalyzer", "ruleHit: today abnormal history");
                                    return true;
                                }
                                return false;
                            }
                            keepFind = "true";
                        }
                    }
                    // Only callback-less qualifying samples were found, so no steps were reported
                    // after 18:00 and the rule hits.
                    if ("true".equals(keepFind)) {
                        HealthLogger.d("HealthPedometer#DetectionAnalyzer", "ruleHit: today abnormal....no callback");
                        return true;
                    }
                    return false;
                }
            }
        } else {
            // yesterday abnormal
            if (!lastMetaData.pedometerHasCallback) {
                // Yesterday abnormal and the newest sample has no callback: fewer than two samples
                // gives no evidence; otherwise the newest earlier callback decides, and with no
                // callback at all the rule hits.
                if (size < 2) {
                    return false;
                }
                for (int i = size - 2; i >= 0; i--) {
                    DetectorMetaData metaData = metaDataList.get(i);
                    if (null == metaData) {
                        continue;
                    }
                    if (metaData.pedometerHasCallback) {
                        if (metaData.stepCount == yesterdayStep) {
                            HealthLogger.d("HealthPedometer#DetectionAnalyzer", "ruleHit: yesterday abnormal");
                            return true;
                        }
                        return false;
                    }
                }
                HealthLogger.d("HealthPedometer#DetectionAnalyzer", "ruleHit: yesterday abnormal..no callback");
                return true;
            }
            // Example: yesterday's last count of 6200 and a newest callback of 6200 keeps the day
            // abnormal.
            if (yesterdayStep == lastMetaData.stepCount) {
                HealthLogger.d("HealthPedometer#DetectionAnalyzer", "ruleHit3: abnormal");
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public String getRuleName() {
        return RULE_NAMES[2];
    }

}
