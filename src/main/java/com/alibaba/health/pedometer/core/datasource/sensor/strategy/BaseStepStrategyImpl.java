/*
 * Picks the baseline step event that today's step count is measured from, and stores it in
 * storeRecord.baseStep. It compares the stored baseline's receive time, the device's last boot
 * time and yesterday's stored last step against the silent period, whose bounds come from
 * StepSilentPeriod.beginTime() and endTime(). The branches are tested in a fixed order and the
 * first match returns. Each matching branch either replaces the baseline or keeps it, records
 * which one applied in baseStepStrategy, and reports the choice through trackBaseStep. If no
 * earlier branch applies, a fallback estimates the baseline in proportion to hours; if that cannot
 * run, the stored baseline is kept as CURRENT.
 */
package com.alibaba.health.pedometer.core.datasource.sensor.strategy;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.health.pedometer.core.datasource.sensor.core.StepRecordStorage;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepInfoRecord;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepSensorEvent;
import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;
import com.alibaba.health.pedometer.core.util.Constants;
import com.alibaba.health.pedometer.core.util.DeviceUtils;
import com.alibaba.health.pedometer.core.util.StepSilentPeriod;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.Calendar;
import java.util.Map;

public class BaseStepStrategyImpl implements BaseStepStrategy {

    private static final String TAG = "HealthPedometer#BaseStepStrategy";

    /**
     * Codes stored in storeRecord.baseStepStrategy to record which branch of correctBaseStepEvent
     * chose the baseline; every path except the null-baseline exit sets exactly one.
     */
    public static final int CURRENT                    = 1;
    public static final int TODAY_SHUTDOWN             = 2;
    public static final int BETWEEN_YESTERDAY_SCOPE_2  = 3;
    public static final int BETWEEN_TODAY_SCOPE        = 4;
    public static final int YESTERDAY_SHUTDOWN         = 5;
    public static final int BETWEEN_YESTERDAY_SCOPE    = 6;
    public static final int YESTERDAY_OFFSET           = 7;
    public static final int BETWEEN_YESTERDAY_SCOPE_3  = 8;
    /**
     * 矫正基准点
     *
     * @param context     上下文
     * @param storeRecord 存储的活动记录
     */
    @Override
    public void correctBaseStepEvent(Context context, StepInfoRecord storeRecord) {
        //为空则EXIT
        if (storeRecord.baseStep == null) {
            return;
        }

        // yesterday7Time and today7Time are the start and end of the silent period, and
        // yesterday8Time is one hour (3600000 ms) after it starts; every branch below is tested
        // against these bounds.
        long todayZeroTime = TimeHelper.getZeroTimeOfToday();
        long today7Time = StepSilentPeriod.endTime();
        long bootTime = DeviceUtils.getLastBootTime();
        long yesterday7Time = StepSilentPeriod.beginTime();
        long yesterday8Time = yesterday7Time + 3600000L;

        //重启时间在静默时间内，则以重启时间为基准点
        if (bootTime >= yesterday8Time && bootTime <= today7Time) {
            // Android's step counter sensor counts from boot, so a reboot inside the window makes
            // a zero-count event stamped with bootTime the new baseline.
            storeRecord.baseStep = new StepSensorEvent (0, bootTime, bootTime);
            storeRecord.updateShutdownStatus();
            storeRecord.baseStepStrategy = TODAY_SHUTDOWN;
            trackBaseStep(storeRecord.baseStep, "today_shutdown");
            return;
        }

        // Fetched once here and reused by the later yesterday-based branches and by the fallback.
        StepInfoRecord yesterdayRecord = getYesterdayStepRecord();
        // 昨天最后一次记录在静默期开始一小时之后，则拿该点为基准点
        if (yesterdayRecord != null && yesterdayRecord.lastStep != null) {
            if (yesterdayRecord.lastStep.receiveTimeMillis > yesterday8Time) {
                storeRecord.baseStep = yesterdayRecord.lastStep.copy();
                storeRecord.baseStepStrategy = BETWEEN_YESTERDAY_SCOPE_2;
                trackBaseStep(storeRecord.baseStep, "between_yesterday_scope_2");
                return;
            } else if (yesterdayRecord.lastStep.receiveTimeMillis > yesterday7Time + 1.44E06
                    && storeRecord.baseStep.receiveTimeMillis > today7Time - 2.88E06
                    && storeRecord.baseStep.receiveTimeMillis < today7Time) {
                // 当前基准点在静默期结束前不久，则使用昨天最后一次记录为基准点
                storeRecord.baseStep = yesterdayRecord.lastStep.copy();
                storeRecord.baseStepStrategy = BETWEEN_YESTERDAY_SCOPE_3;
                trackBaseStep(storeRecord.baseStep, "between_yesterday_scope_3");
                return;
            }
        }

        //当前记录的基准点和当前时间是同一天，则不需要矫正
        if (todayZeroTime < storeRecord.baseStep.receiveTimeMillis && storeRecord.baseStep.receiveTimeMillis < today7Time) {
            trackBaseStep(storeRecord.baseStep, "between_today_scope");
            storeRecord.baseStepStrategy = BETWEEN_YESTERDAY_SCOPE;
            return;
        }

        //记录的基准点的时间比时间重启时间还要新，则从重启时间作为基准点
        if (bootTime >= yesterday7Time && bootTime <= storeRecord.baseStep.receiveTimeMillis) {
            storeRecord.baseStep = new StepSensorEvent (0, bootTime, bootTime);
            storeRecord.baseStepStrategy = YESTERDAY_SHUTDOWN;
            storeRecord.updateShutdownStatus();
            trackBaseStep(storeRecord.baseStep, "yesterday_shutdown");
            return;
        } else if (yesterdayRecord != null && yesterdayRecord.lastStep != null && yesterdayRecord.lastStep.receiveTimeMillis > yesterday7Time) {
            storeRecord.baseStep = yesterdayRecord.lastStep.copy();
            storeRecord.baseStepStrategy = BETWEEN_TODAY_SCOPE;
            HealthLogger.d(TAG, "base step -> yesterday：" + yesterdayRecord.print());
            trackBaseStep(storeRecord.baseStep, "between_yesterday_scope");
            return;
        }

        // Any throwable in the estimate is logged and sent as a pedometer_error trace, and control
        // then drops through to the CURRENT result.
        try {
            // 做step升级的开关，未下发时默认打开
            ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
            // The estimate runs unless the config value is exactly "false"; a missing ConfigCenter
            // or any other value leaves it enabled.
            boolean stepUseMiddleThreshold = configCenter != null && "false".equals(configCenter.getConfig("step_use_middle_threshold", ""));
            if (!stepUseMiddleThreshold) {
                // Zero acts as the sentinel for "no usable start time": setting bootTime to it
                // below skips the estimate.
                long defaultBootTimeYesterday = 0;
                int availableCount = 0;
                if (yesterdayRecord != null && yesterdayRecord.lastStep != null) {
                    // 重启时间比昨天最后记录的步数更新，则从重启时间按0步推算
                    if (bootTime >= yesterdayRecord.lastStep.receiveTimeMillis) {
                        HealthLogger.d(TAG, "base step -> bootTime:" + bootTime + ", y step info: " + yesterdayRecord.lastStep.print());
                    } else if (yesterdayRecord.lastStep.receiveTimeMillis < TimeHelper.getZeroTimeOfYesterday() || yesterdayRecord.lastStep.receiveTimeMillis > todayZeroTime) {
                        HealthLogger.d(TAG, "base step -> error yesterday last step time: " + yesterdayRecord.lastStep.print());
                        bootTime = 0;
                    } else {
                        // 时间不要太小
                        if (yesterdayRecord.lastStep.receiveTimeMillis < TimeHelper.getZeroTimeOfYesterday() + 7 * Constants.HOUR_UNIT) {
                            bootTime = TimeHelper.getZeroTimeOfYesterday() + 7 * Constants.HOUR_UNIT;
                        } else {
                            bootTime = yesterdayRecord.lastStep.receiveTimeMillis;
                        }
                        availableCount = yesterdayRecord.lastStep.count;
                        HealthLogger.d(TAG, "base step -> use yesterday step info: " + yesterdayRecord.lastStep.print());
                    }
                } else {
                    // With no usable yesterday record, a boot time inside yesterday is the only
                    // start point; otherwise the estimate is disabled.
                    if (bootTime >= TimeHelper.getZeroTimeOfYesterday() && bootTime <= todayZeroTime) {
                        // 时间不要太小
                        if (bootTime < TimeHelper.getZeroTimeOfYesterday() + 7 * Constants.HOUR_UNIT) {
                            HealthLogger.d(TAG, "base step -> boottime < 7 hours");
                            bootTime = TimeHelper.getZeroTimeOfYesterday() + 7 * Constants.HOUR_UNIT;
                        }
                    } else {
                        bootTime = 0;
                    }
                }

                if (bootTime != defaultBootTimeYesterday) {
                    // 按小时比例推算
                    int diff = storeRecord.baseStep.count - availableCount;
                    if (diff > 0) {
                        // The steps are shared by hours: existCount is the hours from the start to
                        // the hour the window begins, and hasCount is the hours since 7 today,
                        // with 1 used when the hour is 7 itself. Example: start hour 15, window
                        // hour 22, now 10, availableCount 200, diff 1000 gives 200 + 1000*7/(3+7)
                        // = 900, using integer division.
                        Calendar nowCalendar = Calendar.getInstance();
                        int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
                        nowCalendar.setTimeInMillis(bootTime);
                        int start = nowCalendar.get(Calendar.HOUR_OF_DAY);
                        nowCalendar.setTimeInMillis(yesterday7Time);
                        int end = nowCalendar.get(Calendar.HOUR_OF_DAY);
                        int existCount = end - start;
                        int hasCount = nowHour == 7 ? nowHour - 6 : nowHour - 7;
                        int result = availableCount + diff * existCount / (hasCount + existCount);
                        storeRecord.baseStep.count = result;
                        // The estimated baseline is stamped at the window's end, so today's steps
                        // count from there.
                        storeRecord.baseStep.receiveTimeMillis = today7Time;
                        HealthLogger.d(TAG, "base step -> yesterday time：" + bootTime + ", base info:" + storeRecord.baseStep.print());
                        storeRecord.baseStepStrategy = YESTERDAY_OFFSET;
                        trackBaseStep(storeRecord.baseStep, "yesterday_offset");
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            HealthLogger.e(TAG, "correctBaseStepEvent..e:", e);
            Map<String, Object> params = new ArrayMap<>();
            params.put("source", "sensor");
            params.put("error", e.toString());
            UserTraceManager.onEvent("pedometer_error", params, 1);
        }

        // No branch applied, so the stored baseline is kept as it is.
        storeRecord.baseStepStrategy = CURRENT;
        trackBaseStep(storeRecord.baseStep, "current");
    }

    /**
     * The offset -1 asks StepRecordStorage for the record of the day before today.
     */
    public StepInfoRecord getYesterdayStepRecord() {
        return StepRecordStorage.get().getStepRecordByDate(-1);
    }

    /**
     * Sends a today_first_step trace with the chosen baseline and, when present, yesterday's last
     * step, which is read from storage again here.
     */
    private static void trackBaseStep(StepSensorEvent stepEvent, String seedId) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("base_count", stepEvent.count);
        params.put("base_time", stepEvent.timeInMillis);
        params.put("base_receive_time", stepEvent.receiveTimeMillis);
        params.put("seedId", seedId);
        StepInfoRecord y = StepRecordStorage.get().getStepRecordByDate(-1);
        if (y != null && y.lastStep != null) {
            params.put("yesterday_last_count", y.lastStep.count);
            params.put("yesterday_last_time", y.lastStep.timeInMillis);
            params.put("yesterday_receive_time", y.lastStep.receiveTimeMillis);
        }

        // 基准点时差过大的情况
        long zeroTimeOfToday = TimeHelper.getZeroTimeOfToday();
        // Only a kept baseline (current) that predates today's midnight gets diff_time, the gap in
        // milliseconds back to that midnight.
        if (TextUtils.equals("current", seedId) && stepEvent.receiveTimeMillis < zeroTimeOfToday) {
            params.put("diff_time", zeroTimeOfToday - stepEvent.receiveTimeMillis);
        }
        UserTraceManager.onEvent("today_first_step", params, 0);
    }
}
