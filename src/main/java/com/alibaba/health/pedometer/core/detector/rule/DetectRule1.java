/*
 * Flags today's step count as stuck when pedometer callbacks taken hours apart after the morning
 * cutoff report the same number. While today is not yet abnormal, it looks only at a newest js_api
 * sample at or after getTodayTime_10. It pairs that sample with the first earlier js_api sample in
 * list order, which must lie at least getBetweenInterval hours before it, and compares the
 * callback step counts around them. Once today is abnormal, it instead checks whether samples
 * newer than the last verdict still repeat todayData.lastStepCount.
 */
package com.alibaba.health.pedometer.core.detector.rule;

import com.alibaba.health.pedometer.core.detector.DetectorData;
import com.alibaba.health.pedometer.core.detector.DetectorMetaData;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;

import java.util.List;

/**
 * 当前时间10点之后(含10点)如果JS接口【调用或补救】成功，该成功的时刻(1)距离前一次调用或补救成功的步数超过5小时;<p>
 * (1)该成功的时刻(1)所对应的步数跟 该时刻离其最近一次的步数补救点步数一样。</p>
 */
public class DetectRule1 extends AbstractDetectRule {

    /**
     * 命中返回true,无命中返回false
     */
    @Override
    public boolean ruleHit(DetectorData todayData, DetectorData yesterdayData, DetectorData beforeYesYesterdayData) {
        if (null == todayData) {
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
        // Path for a day not yet marked abnormal; every branch inside returns at the first earlier
        // js_api sample, so only that one call is ever paired, and with none the rule misses.
        if (!todayData.getDetectAbnormal()) {
            // 之前步数正确，判断当前是否有异常步数
            if (!"js_api".equals(lastMetaData.action)) {
                return false;
            }
            if (lastMetaData.timeInMills < getTodayTime_10()) {
                return false;
            }
            for (int i = 0; i < size - 1; i++) {
                DetectorMetaData meta = metaDataList.get(i);
                if (null == meta) {
                    continue;
                }
                if ("js_api".equals(meta.action)) {
                    // Gap in ms. With the default 5 hours, a paired call at 09:00 and a newest
                    // call at 13:00 (4 hours apart) ends the check with no hit.
                    if (lastMetaData.timeInMills - meta.timeInMills < getBetweenInterval() * 3600000L) {
                        return false;
                    }
                    // The newest call has a callback: compare it with the paired call's count or,
                    // if that call had none, with the nearest older callback.
                    if (lastMetaData.pedometerHasCallback) {
                        // 最后一条是补救
                        if (meta.pedometerHasCallback) {
                            // Example: 3000 steps at 09:00 and again 3000 at 15:00 means nothing
                            // was counted in six hours, a hit; any other count is not.
                            if (lastMetaData.stepCount == meta.stepCount) {
                                HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule1..hit...");
                                return true;
                            } else if (lastMetaData.stepCount > meta.stepCount) {
                                return false;
                            } else {
                                return false;
                            }
                        }
                        // Walking back from the paired call, a larger newest count shows progress
                        // and ends with no hit, while a smaller one keeps searching older
                        // callbacks.
                        for (int k = i - 1; k >= 0; k--) {
                            DetectorMetaData metaData = metaDataList.get(k);
                            if (null != metaData && metaData.pedometerHasCallback) {
                                if (lastMetaData.stepCount == metaData.stepCount) {
                                    HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule1..hit2...");
                                    return true;
                                } else if (lastMetaData.stepCount > metaData.stepCount) {
                                    return false;
                                }
                            }
                        }
                        return false;
                    }
                    // 最后一条是js接口的时候，从last第一个往回找到一次有步数之间，距离必须大于BETWEEN_INTERVAL小时
                    String keepFind = null;
                    // The newest call has no callback: scan the samples between the two calls from
                    // newest down, stopping at the first that is less than the interval after the
                    // paired call.
                    for (int j = size - 2; j > i; j--) {
                        DetectorMetaData metaData = metaDataList.get(j);
                        if (null == metaData) {
                            continue;
                        }
                        if (metaData.timeInMills - meta.timeInMills < getBetweenInterval() * 3600000L) {
                            break;
                        }
                        if (metaData.pedometerHasCallback) {
                            // 当前有步数补救
                            if (meta.pedometerHasCallback) {
                                if (metaData.stepCount == meta.stepCount) {
                                    HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule1..hit3...");
                                    return true;
                                } else if (metaData.stepCount > meta.stepCount) {
                                    return false;
                                }
                            } else {
                                // 接口无步数,继续往上寻找补救
                                for (int k = i - 1; k >= 0; k--) {
                                    // The paired call had no callback, so the callback found in
                                    // between is compared with the nearest older callback before
                                    // the paired call.
                                    DetectorMetaData backMetaData = metaDataList.get(k);
                                    if (null != backMetaData && backMetaData.pedometerHasCallback) {
                                        if (metaData.stepCount == backMetaData.stepCount) {
                                            HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule1..get abnormal.");
                                            return true;
                                        } else if (metaData.stepCount > backMetaData.stepCount) {
                                            return false;
                                        }
                                    }
                                }
                            }
                            // keepFind ends with the state of the oldest sample scanned, "true"
                            // when that sample had no callback, so callback-less samples at least
                            // the interval after the paired call count as stuck.
                            keepFind = "false";
                        } else {
                            // js_api no callback
                            keepFind = "true";
                        }
                    }
                    if ("true".equals(keepFind)) {
                        HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule1..both no callback hit abnormal.");
                        return true;
                    }
                    return false;
                }
            }
        } else {
            // 之前已判定异常，判断当前是否仍然异常
            long abnormalTime = todayData.timeInMills;
            // A newest callback still equal to the stored stuck count keeps the verdict; any other
            // count clears it.
            if (lastMetaData.pedometerHasCallback) {
                // 当前有步数补救
                if (lastMetaData.stepCount == todayData.lastStepCount) {
                    HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule1..hit abnormal callback");
                    return true;
                }
                HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule1..become ok callback");
                return false;
            }
            // A single callback-less sample gives no evidence either way.
            if (size < 2) {
                return false;
            }
            String keepFind = null;
            for (int i = size - 2; i >= 0; i--) {
                DetectorMetaData metaData = metaDataList.get(i);
                if (null == metaData) {
                    continue;
                }
                // Samples at or before the last verdict have already been judged.
                if (metaData.timeInMills <= abnormalTime) {
                    continue;
                }
                // The newest callback after the verdict decides, as for the last sample above.
                if (metaData.pedometerHasCallback) {
                    if (metaData.stepCount == todayData.lastStepCount) {
                        HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule1..hit abnormal.");
                        return true;
                    }
                    HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule1..become ok");
                    return false;
                }
                keepFind = "true";
            }
            // Newer samples exist but none has a callback, so the count is still treated as stuck;
            // with no newer samples, keepFind stays null and the rule misses.
            if ("true".equals(keepFind)) {
                HealthLogger.d("HealthPedometer#DetectionAnalyzer", "rule1..no callback hit abnormal.");
                return true;
            }
        }
        return false;
    }

    @Override
    public String getRuleName() {
        return RULE_NAMES[0];
    }

}
