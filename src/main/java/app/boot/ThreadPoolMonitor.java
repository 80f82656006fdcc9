/*
 * Per-task timing for thread pools: one instance is made per task with its creation time,
 * markStart and markEnd split the task's life into queue wait and run time, and report sends
 * sampled stats and timeout counters through a MonitorReporter. Calls must come in the order
 * markStart, markEnd, report, since each reads fields the previous one set. Sampling and timeout
 * settings are static and shared by all instances; the first report from any instance loads them
 * once from ConfigCenter2 and registers the stat's dimension and measure names.
 */
package app.boot;

import android.os.SystemClock;
import android.text.TextUtils;

import com.brilevan.treasure.base.service.basic.ScheduleType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

final class ThreadPoolMonitor {
    public static final String THREAD_POOL_MODULE = "THREAD_POOL";
    /**
     * 性能指标
     * 各个步骤计时
     */
    public static final String THREAD_POOL_PERFORMANCE = "pool_performance";
    public static final String THREAD_EXECUTE_TIMEOUT = "thread_execute_timeout";
    public static final String THREAD_SCHEDULER_TIMEOUT = "thread_scheduler_timeout";
    /**
     * 配置是否已加载
     */
    private static final AtomicBoolean configLoaded = new AtomicBoolean(false);
    /**
     * Becomes true only when loadConfig reads "true" and is never set back to false.
     */
    private static volatile boolean performanceEnabled = false;
    /**
     * 线程池监控采样率
     */
    private static volatile long samplingRate = 600;
    /**
     * 执行耗时标准
     */
    private static volatile long executeTimeoutMs = 20000;
    /**
     * 调度耗时标准
     */
    private static volatile long schedulerTimeoutMs = 1000;
    /**
     * Must be a SystemClock.elapsedRealtime reading, since markStart and markEnd subtract it from
     * that clock.
     */
    private final long createTime;
    private final MonitorReporter monitorReporter;
    private final ScheduleType poolType;
    /**
     * When true, queue wait never counts as a scheduler timeout.
     */
    private final boolean immediate;
    private long startTime;
    private long scheduleConsuming;
    private long executeTime;
    private long wholeLifeTime;

    ThreadPoolMonitor(long createTime, ScheduleType poolType, boolean immediate, MonitorReporter monitorReporter) {
        this.createTime = createTime;
        this.monitorReporter = monitorReporter;
        this.poolType = poolType;
        this.immediate = immediate;
    }

    /**
     * 记录开始
     */
    void markStart() {
        startTime = SystemClock.elapsedRealtime();
        // Queue wait: created at 1000 ms and started at 1300 ms gives 300 ms.
        scheduleConsuming = startTime - createTime;
    }

    /**
     * 报告结束，统计数据
     */
    void markEnd() {
        long endTime = SystemClock.elapsedRealtime();
        executeTime = endTime - startTime;
        // Continuing the example, ending at 1800 ms gives executeTime 500 and wholeLifeTime 800.
        wholeLifeTime = endTime - createTime;
    }

    void report(String taskName) {
        /**
         * 配置只需加载一次
         */
        if (configLoaded.compareAndSet(false, true)) {
            loadConfig();
        }
        // Tasks without a pool type are never reported.
        if (poolType == null) {
            return;
        }
        if (shouldSample()) {
            Map<String, String> dimensions = new HashMap<>();
            dimensions.put("poolType", poolType.name());
            Map<String, Double> measures = new HashMap<>();
            measures.put("scheduleConsuming", (double) scheduleConsuming);
            measures.put("executeTime", (double) executeTime);
            measures.put("wholeLifeTime", (double) wholeLifeTime);
            if (monitorReporter != null) {
                monitorReporter.reportStat(THREAD_POOL_MODULE, THREAD_POOL_PERFORMANCE, dimensions, measures);
                // Empty when the task has no name, otherwise "tag=" plus the name.
                String tracker = "";
                if (!TextUtils.isEmpty(taskName)) {
                    tracker = "tag=" + taskName;
                }
                // With the 20000 ms default, a 25000 ms run adds one execute-timeout count.
                if (executeTime > executeTimeoutMs) {
                    monitorReporter.reportCounter(THREAD_POOL_MODULE, THREAD_EXECUTE_TIMEOUT, tracker, 1.0);
                }
                // With a 1000 ms threshold, a non-immediate task that waited 1200 ms adds one
                // scheduler-timeout count.
                if (!immediate && scheduleConsuming > schedulerTimeoutMs) {
                    monitorReporter.reportCounter(THREAD_POOL_MODULE, THREAD_SCHEDULER_TIMEOUT, tracker, 1.0);
                }
            }
        }
    }

    private void loadConfig() {
        String enable = ConfigCenter2.getInstance().getString("dt_common_config", "TLEnableThreadPerformance", "true");
        // Any value other than exactly "true" leaves the flag unchanged.
        if (TextUtils.equals(enable, "true")) {
            performanceEnabled = true;
        }
        String samplingRateStr = ConfigCenter2.getInstance().getString("dt_common_config", "TLThreadSamplingRate", "600");
        // isDigitsOnly rejects signs and decimals, so "-5" or "1.5" keep the current rate; digits
        // too long for a long reach the catch and set the rate to 0, which stops all sampling.
        if (!TextUtils.isEmpty(samplingRateStr) && TextUtils.isDigitsOnly(samplingRateStr)) {
            try {
                samplingRate = Long.parseLong(samplingRateStr);
            } catch (Throwable e) {
                samplingRate = 0;
            }
        }
        String executeTimeout = ConfigCenter2.getInstance().getString("dt_common_config", "TLThreadExecuteTimeout", "20000");
        if (!TextUtils.isEmpty(executeTimeout) && TextUtils.isDigitsOnly(executeTimeout)) {
            try {
                executeTimeoutMs = Long.parseLong(executeTimeout);
            } catch (Throwable e) {
                executeTimeoutMs = 20000;
            }
        }
        // When the key is absent the default "500" applies, so after loading the threshold is 500
        // ms; the field's starting 1000 holds until then.
        String schedulerTimeout = ConfigCenter2.getInstance().getString("dt_common_config", "TLThreadSchedulerTimeout", "500");
        if (!TextUtils.isEmpty(schedulerTimeout) && TextUtils.isDigitsOnly(schedulerTimeout)) {
            try {
                schedulerTimeoutMs = Long.parseLong(schedulerTimeout);
            } catch (Throwable e) {
                schedulerTimeoutMs = 1000;
            }
        }

        // Registers the same dimension and measure names that report puts into its stat call,
        // under the same module and point.
        Set<String> dimensions = new HashSet<>();
        dimensions.add("poolType");
        Set<String> measures = new HashSet<>();
        measures.add("scheduleConsuming");
        measures.add("executeTime");
        measures.add("wholeLifeTime");
        if (monitorReporter != null) {
            monitorReporter.registerMeasures(THREAD_POOL_MODULE, THREAD_POOL_PERFORMANCE, dimensions, measures, false);
        }
    }

    private boolean shouldSample() {
        if (!performanceEnabled) {
            return false;
        }
        long curTime = System.currentTimeMillis();
        // Millisecond position inside the current 10-second window, from 0 to 9999; a time ending
        // in 4321 samples only when samplingRate exceeds 4321.
        long curPoint = curTime % 10000 / 1;
        return curPoint < samplingRate;
    }

}
