/*
 * Computes today's step count from a cumulative hardware step counter by keeping a daily record
 * that holds a base event, the latest event and an offset carried across reboots. onCreate loads
 * thresholds, the daily record and the last event into static state that every instance shares.
 * readDailyStep builds the record if it is missing, applies the shutdown and update-time checks,
 * and hands the count itself to the subclass's readDailyStep(StepInfoRecord). Sensor events enter
 * through onStepEventChanged, where checkDirtyStepEvent rejects implausible jumps and detects
 * counter restarts before an event becomes the new baseline. readStep gives a value only for
 * yesterday and only under two base-step strategies.
 */
package com.alibaba.health.pedometer.core.datasource.sensor.core;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.health.pedometer.core.datasource.Pedometer;
import com.alibaba.health.pedometer.core.datasource.feature.OnStepEventChangedListener;
import com.alibaba.health.pedometer.core.datasource.sensor.SystemSensorManagerAgent;
import com.alibaba.health.pedometer.core.datasource.sensor.api.StepSensorEventListener;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepInfoRecord;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepSensorEvent;
import com.alibaba.health.pedometer.core.datasource.sensor.strategy.BaseStepStrategy;
import com.alibaba.health.pedometer.core.datasource.sensor.strategy.BaseStepStrategyImpl;
import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.ShareStepProviderProxy;
import com.alibaba.health.pedometer.core.proxy.SyncStepRecordProxy;
import com.alibaba.health.pedometer.core.proxy.ThreadExecutor;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.proxy.api.LocalStorageManager;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;
import com.alibaba.health.pedometer.core.util.Constants;
import com.alibaba.health.pedometer.core.util.DeviceUtils;
import com.alibaba.health.pedometer.core.util.PedometerUtils;
import com.alibaba.health.pedometer.core.util.StepSilentPeriod;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply readDailyStep(StepInfoRecord) and may override
 * collectPedometerInfoForDetection and getSpecialTag. Nearly all state is static, so every
 * instance reads and writes the same daily record, last event and thresholds.
 */
public abstract class SensorPedometer implements Pedometer, OnStepEventChangedListener {
    private static final String TAG = "HealthPedometer#SensorPedometer";
    private static final String LAST_UPDATE_TIME = "lastUpdateTime";

    /**
     * Baseline that each new event is compared against in the dirty check. It is restored in
     * onCreate, replaced by each accepted event, and set to a zero-count event by
     * applyShutdownReset.
     */
    protected static StepSensorEvent sLastStepEvent;
    /**
     * Wall-clock time of the last accepted event; acquireLatestSensorEvent skips the sensor when
     * this is under 3000 ms old.
     */
    private static long sLastEventTime;

    /**
     * Cached record for today; getDailyStepInfoRecord reloads it whenever its formatDate is no
     * longer today.
     */
    protected static StepInfoRecord sDailyStepInfoRecord;
    /**
     * Accepted events; acquireLatestSensorEvent returns the newest through get(), and onDestroy
     * clears it.
     */
    private static StepEventCollection sStepEventCollection = new StepEventCollection();

    protected Context mContext;

    protected BaseStepStrategy mBaseStepStrategy;

    /**
     * Captured in onCreate. Events received before it are dirty, and after a shutdown reset it
     * becomes the time of the zero-count lastStep.
     */
    private static long sLastBootTime;

    /**
     * Steps per second at or above which a jump is dirty; -1 turns the frequency check off.
     */
    protected static int sFrequencyOfStep;
    /**
     * Drop size below which a falling counter is treated as dirty rather than as a restart; -1
     * makes every drop count as a restart.
     */
    protected static int sCheckRestartThreshold;
    /**
     * Hours from config converted to milliseconds; stays 0 when no ConfigCenter is available.
     */
    protected static int sUpdateTimeGap;
    protected static boolean sEnableAbnormalEvent;

    /**
     * Time of the last count increase, formatted "yyyyMMdd HH:mm:ss" and persisted under
     * LAST_UPDATE_TIME; its date prefix is compared with the record's formatDate.
     */
    private static String sLastUpdateTime;
    // track last step for significant change filtering
    private static int sLastReportedStep = -1;

    /**
     * Makes onCreate run once until onDestroy clears it.
     */
    private volatile boolean mCreate;

    @Override
    public void onCreate(Context context) {
        if (mCreate) {
            return;
        }
        mContext = context;
        mBaseStepStrategy = new BaseStepStrategyImpl();

        // Must be set before checkShutdownStatus, because applyShutdownReset stamps the zero-count
        // event with this boot time.
        sLastBootTime = DeviceUtils.getLastBootTime();
        StepRecordStorage.get().clearHistoryStepRecords();
        // Static, so it is read from storage only once per process; later changes are kept in
        // memory and written on each increase.
        if (null == sLastUpdateTime) {
            sLastUpdateTime = LocalStorageManager.getString(LAST_UPDATE_TIME, null);
        }

        StepInfoRecord dailyStepInfoRecord = getDailyStepInfoRecord();
        loadConfigs();
        // If today's base event was received before the latest boot, the reset turns lastStep into
        // a zero event and moves dailyCount into dailyCountOffset.
        if (DeviceUtils.hasShutDown()) {
            checkShutdownStatus(dailyStepInfoRecord);
        }

        // Seeds the comparison baseline so the first event after process start is checked against
        // the stored last step.
        if (null != dailyStepInfoRecord && null != dailyStepInfoRecord.lastStep) {
            sLastStepEvent = dailyStepInfoRecord.lastStep.copy();
        }

        HealthLogger.d(TAG,
            "onCreate..bootTime:" + sLastBootTime + ",sLastStepEvent:"
                + (sLastStepEvent == null ? "null" : sLastStepEvent.print()));
        mCreate = true;
    }

    /**
     * Returns null when storage has no record for today. Crossing midnight swaps the cached record
     * for today's stored one, which may also be null.
     */
    public static StepInfoRecord getDailyStepInfoRecord() {
        if (null == sDailyStepInfoRecord) {
            sDailyStepInfoRecord = StepRecordStorage.get().getTodayStepRecord();
        }
        if (null != sDailyStepInfoRecord &&
            !TextUtils.equals(sDailyStepInfoRecord.formatDate, TimeHelper.getTodayByDate())) {
            HealthLogger.d(TAG,
                "across day: form:" + sDailyStepInfoRecord.formatDate + ",to:" + TimeHelper.getTodayByDate());
            sDailyStepInfoRecord = StepRecordStorage.get().getTodayStepRecord();
        }
        return sDailyStepInfoRecord;
    }

    protected StepInfoRecord getYesterdayStepRecord() {
        return StepRecordStorage.get().getStepRecordByDate(-1);
    }

    @Override
    public boolean isSupported(Context context) {
        return SystemSensorManagerAgent.getInstance().isSupport(context);
    }

    /**
     * Returns the newest collected event without touching the sensor if one was accepted in the
     * last 3 s. Otherwise it registers a temporary listener, waits up to timeout ms for the first
     * callback, and then unregisters. The result can be null if nothing arrived or if the event
     * was rejected as dirty.
     */
    protected StepSensorEvent acquireLatestSensorEvent(int timeout) {
        if (System.currentTimeMillis() - sLastEventTime < 3000) {
            return sStepEventCollection.get();
        }

        // Counted down only after the callback has passed the event through onStepEventChanged, so
        // the wait ends with the event already collected.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final boolean enableHandler = PedometerUtils.enableSensorHandler();
        // A one-element array lets the anonymous listener set a flag that the enclosing method
        // reads after the wait.
        final boolean[] isOnSensorChange = new boolean[1];

        StepSensorEventListener listener = new StepSensorEventListener() {
            @Override
            public void onStepEventChanged(final StepSensorEvent stepSensorEvent) {
                // With the sensor handler enabled, the event is processed inline in the callback;
                // otherwise it is posted to ThreadExecutor so the work runs off the callback
                // thread.
                if (enableHandler) {
                    // record flag to check whether need retry
                    isOnSensorChange[0] = true;
                    SensorPedometer.this.onStepEventChanged(stepSensorEvent);
                    countDownLatch.countDown();
                } else {
                    // make sure callback sensor in sub thread
                    HealthProxy.get(ThreadExecutor.class).post(new Runnable() {
                        @Override
                        public void run() {
                            isOnSensorChange[0] = true;
                            SensorPedometer.this.onStepEventChanged(stepSensorEvent);
                            countDownLatch.countDown();
                        }
                    });
                }
            }
        };
        int samplingPeriodInMs = Math.min(0, 0);
        SystemSensorManagerAgent.getInstance().registerListener(listener, samplingPeriodInMs);

        try {
            // The boolean result of await is ignored; a timeout falls through, and the retry flag
            // below shows whether any callback ran.
            countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            HealthLogger.e(TAG, "time out", e);
        }
        // Also true when a posted Runnable had not run yet when the wait ended.
        boolean needRetry = !isOnSensorChange[0];
        SystemSensorManagerAgent.getInstance().unregisterListener(listener);

        HealthLogger.d(TAG,
            "sensor event:" + sStepEventCollection.print());
        StepSensorEvent stepEvent = sStepEventCollection.get();

        // Default implementation is empty; subclasses receive the event and whether the sensor
        // failed to answer in time.
        collectPedometerInfoForDetection(stepEvent, needRetry);
        return stepEvent;
    }

    @Override
    public void onStepEventChanged(StepSensorEvent stepEvent) {
        StepSensorEvent normalStep = sLastStepEvent;
        StepInfoRecord dailyRecord = getDailyStepInfoRecord();

        StepSensorEvent preStep = normalStep;
        if (sEnableAbnormalEvent
            && null != sLastStepEvent
            && null != dailyRecord
            && null != dailyRecord.abnormalStep
            && dailyRecord.abnormalStep.receiveTimeMillis > sLastStepEvent.receiveTimeMillis
            && dailyRecord.abnormalStep.receiveTimeMillis > dailyRecord.shutdown) {
            preStep = getDailyStepInfoRecord().abnormalStep;
        }

        // Accepted events become the new baseline and are stamped with the current time for the 3
        // s reuse window.
        if (!checkDirtyStepEvent(preStep, stepEvent)) {
            sLastStepEvent = stepEvent;
            sStepEventCollection.add(stepEvent);
            sLastEventTime = System.currentTimeMillis();
        } else if (null != dailyRecord && sEnableAbnormalEvent) {
            dailyRecord.abnormalStep = stepEvent.copy();
            dailyRecord.dailyCountOffset = dailyRecord.dailyCount;
            HealthLogger
                .d(TAG, "update abnormalStep:" + dailyRecord.abnormalStep.print());
        }
    }

    /**
     * Returns true when stepEvent should be rejected. A null baseline or an equal count passes. A
     * drop is dirty unless checkSensorRestart accepts it as a restart. Example with
     * sFrequencyOfStep 5: last 1000, new 1600 received 10 s later gives 600/10 = 60 per second,
     * which goes on to the sensor-timestamp check.
     */
    protected static boolean checkDirtyStepEvent(StepSensorEvent lastStepEvent, StepSensorEvent stepEvent) {
        if (null == lastStepEvent) {
            return false;
        }
        if (lastStepEvent.count == stepEvent.count) {
            return false;
        }
        if (lastStepEvent.count > stepEvent.count) {
            return !checkSensorRestart(lastStepEvent, stepEvent);
        }
        long dif = stepEvent.count - lastStepEvent.count;

        // step count less than 100
        if (dif < 100) {
            return false;
        }
        // disable check
        if (sFrequencyOfStep < 0) {
            return false;
        }

        // event dirty
        if (sLastBootTime > stepEvent.receiveTimeMillis) {
            reportStepFrequency(stepEvent, lastStepEvent, "lessBootTime", sLastBootTime);
            HealthLogger.d(TAG, "event happened before lastBootTime");
            return true;
        }
        // Receive time went backwards relative to the baseline.
        if (lastStepEvent.receiveTimeMillis > stepEvent.receiveTimeMillis) {
            reportStepFrequency(stepEvent, lastStepEvent, "lessLastTime", lastStepEvent.timeInMillis);
            return true;
        }
        // Whole seconds, so gaps under 1 s give 0 and the event passes.
        long timeDiff = (stepEvent.receiveTimeMillis - lastStepEvent.receiveTimeMillis) / 1000;
        if (timeDiff <= 0) {
            return false;
        }
        long stepFrequency = dif / timeDiff;
        if (stepFrequency >= sFrequencyOfStep) {
            // Rechecks with the sensor's own timestamps. A burst that was received at once but
            // spread over a longer sensor interval can still pass, while a zero sensor interval is
            // always dirty.
            long eventTimeDiff = (stepEvent.timeInMillis - lastStepEvent.timeInMillis) / 1000;
            // sensor dirty
            if (eventTimeDiff == 0) {
                reportStepFrequency(stepEvent, lastStepEvent, "sensorInterval", 0);
                return true;
            }
            stepFrequency = dif / eventTimeDiff;
            if (stepFrequency < sFrequencyOfStep) {
                return false;
            }
            reportStepFrequency(stepEvent, lastStepEvent, "stepFrequencyDirty", stepFrequency);
            return true;
        }
        return false;
    }

    /**
     * True means the drop is accepted as a counter restart, and the daily record is reset first
     * unless the threshold is disabled. False means the drop is treated as dirty.
     */
    private static boolean checkSensorRestart(StepSensorEvent lastStepEvent, StepSensorEvent stepEvent) {
        if (sCheckRestartThreshold < 0) {
            return true;
        }
        if (null == lastStepEvent) {
            return true;
        }
        int diff = stepEvent.count - lastStepEvent.count;

        // Called only after a drop, so diff is negative here; this guard covers other inputs.
        if (diff >= 0) {
            return true;
        }

        Map<String, Object> track = new ArrayMap<>();
        track.put("lastEvent", lastStepEvent.transfer());
        track.put("currEvent", stepEvent.transfer());
        track.put("count", diff);

        // The sensor timestamp went backwards with no shutdown between the two receive times. With
        // "step_check_duplicate" on, this is treated as a duplicate and rejected.
        if (stepEvent.timestamp < lastStepEvent.timestamp
            && !DeviceUtils.hasShutDown(lastStepEvent.receiveTimeMillis, stepEvent.receiveTimeMillis)) {
            if (ConfigService.getBoolean("step_check_duplicate", false)) {
                track.put("seed", "notShutDown");
                UserTraceManager.onEvent("sensor_duplicate", track, 0);
                return false;
            }
        }

        // Example with threshold 2000: last 5000 and current 4000 give |diff| 1000 < 2000 with
        // 4000 >= 1000, so the drop is dirty. Last 3000 and current 200 give |diff| 2800, which
        // moves on to the restart path.
        if (Math.abs(diff) < sCheckRestartThreshold
            && (stepEvent.count >= sCheckRestartThreshold / 2 || lastStepEvent.count <= sCheckRestartThreshold)) {
            track.put("lessThreshold", diff);
            UserTraceManager.onEvent("check_step_restart", track, 0);
            return false;
        }
        // when step count smaller than 50000, sensor restart
        if (stepEvent.count > 50000) {
            track.put("lessThreshold", diff);
            UserTraceManager.onEvent("check_step_restart", track, 0);
            return false;
        }

        // A genuine restart gets the same reset as a shutdown. The caller then accepts the new low
        // event as the baseline.
        applyShutdownReset(getDailyStepInfoRecord());

        HealthLogger.d(TAG, "sensor restart！");
        UserTraceManager.onEvent("check_step_restart", track, 0);
        return true;
    }

    /**
     * Sends a check_step_frequency trace with both events and a key naming why the event was
     * judged dirty.
     */
    private static void reportStepFrequency(StepSensorEvent stepEvent, StepSensorEvent lastStepEvent,
        String key, Object value) {
        if (null == stepEvent || null == lastStepEvent) {
            return;
        }
        Map<String, Object> track = new ArrayMap<>();
        track.put("lastEvent", lastStepEvent.transfer());
        track.put("currEvent", stepEvent.transfer());
        track.put(key, value);
        UserTraceManager.onEvent("check_step_frequency", track, 0);
    }

    /**
     * With no ConfigCenter, both checks stay disabled. With one, the restart threshold defaults to
     * 2000 and the update gap to 6 hours, while the frequency check stays off unless configured. A
     * non-numeric value makes Integer.valueOf throw out of onCreate.
     */
    private static void loadConfigs() {
        // disable default
        sFrequencyOfStep = -1;
        sCheckRestartThreshold = -1;

        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        if (null == configCenter) {
            return;
        }
        String value = configCenter.getConfig("step_frequency", "");
        if (!TextUtils.isEmpty(value)) {
            sFrequencyOfStep = Integer.valueOf(value);
        }
        value = configCenter.getConfig("step_check_sensor_restart", "2000");
        if (!TextUtils.isEmpty(value)) {
            sCheckRestartThreshold = Integer.valueOf(value);
        }
        value = configCenter.getConfig("step_update_time_gap", "6");
        if (!TextUtils.isEmpty(value)) {
            // hours to milliseconds
            sUpdateTimeGap = Integer.valueOf(value) * Constants.HOUR_UNIT;
        }
        sEnableAbnormalEvent = ConfigService.getBoolean("step_enable_abnormal_event", false);
    }

    @Override
    public int readDailyStep(){
        StepInfoRecord dailyStepInfoRecord=getDailyStepInfoRecord();
        SyncStepRecordProxy syncStepRecordProxy = HealthProxy.get(SyncStepRecordProxy.class);

        // A synced base record is fetched only when local key-value storage is completely empty.
        if(null==dailyStepInfoRecord||null==dailyStepInfoRecord.baseStep){
            Map<String, ?> all= LocalStorageManager.getAll();
            boolean pbLocalDatabase=(null==all||all.isEmpty());

            if(pbLocalDatabase) {
                if (null != syncStepRecordProxy) {
                    dailyStepInfoRecord=syncStepRecordProxy.syncBaseStepRecord();
                }

                if (null!=dailyStepInfoRecord){
                    UserTraceManager.onEvent("sync_base_step", dailyStepInfoRecord.transfer(), 1);
                }
            }
            // Falls back to initStepRecord, which tries the shared provider, then the live sensor,
            // then yesterday's last step.
            if(null==dailyStepInfoRecord||null==dailyStepInfoRecord.baseStep){
                dailyStepInfoRecord = initStepRecord();
            }
            if (DeviceUtils.hasShutDown()) {
                checkShutdownStatus(dailyStepInfoRecord);
            }
            if (null == dailyStepInfoRecord) {
                UserTraceManager.onEvent("sensor_timeout", "seed", "baseStep");
                return 0;
            }
            // The new base record is persisted before any count is computed from it.
            StepRecordStorage.get().updateTodayStepRecord(dailyStepInfoRecord);
            // 首次考虑计步传感器
            if(!DeviceUtils.hasShutDown()&&!dailyStepInfoRecord.hasShutdown()&&dailyStepInfoRecord.baseStep.count>dailyStepInfoRecord.lastStep.count){
                sLastStepEvent=dailyStepInfoRecord.baseStep;
                onStepEventChanged(dailyStepInfoRecord.lastStep);
            }
            Map<String, Object> track = new HashMap<>(dailyStepInfoRecord.transfer());
            track.put("baseStep", true);
            track.put("timeZone", TimeZone.getDefault().getID());
            if (!TextUtils.isEmpty(getSpecialTag())) {
                track.put(getSpecialTag(), true);
            }
            UserTraceManager.onEvent("update_today_step", track, 1);
        }
        // mills is positive only when the stored update time lies in the future. When it is more
        // than sUpdateTimeGap ahead and on another day, that future date's record is cleared and
        // the clock restarts from now. Example: with a 6 h gap, a stored time two days ahead
        // triggers the reset.
        if (null != sLastUpdateTime && !sLastUpdateTime.startsWith(dailyStepInfoRecord.formatDate)) {
            Date lastUpdateDate = TimeHelper.parseDate(sLastUpdateTime, "yyyyMMdd HH:mm:ss");
            long now = System.currentTimeMillis();
            if(null!=lastUpdateDate) {
                long mills= lastUpdateDate.getTime() - now;
                if (mills > 0&&(mills>sUpdateTimeGap&&!TimeHelper.isSameDay(lastUpdateDate.getTime(),now))) {
                    StepRecordStorage.get().clearStepRecord(TimeHelper.getDateFormat(lastUpdateDate));
                    
                    Map<String, Object> track = new ArrayMap<>();
                    String currentUpdateTime = TimeHelper.getDateFormat(new Date(), "yyyyMMdd HH:mm:ss");
                    track.put("lastUpdateTime", sLastUpdateTime);
                    track.put("resetUpdateTime", currentUpdateTime);
                    track.put("currentDate", dailyStepInfoRecord.formatDate);
                    track.put("timeZone", TimeZone.getDefault().getID());
                    UserTraceManager.onEvent("reset_update_time", track, 0);
                    sLastUpdateTime = currentUpdateTime;
                }
            }
        }
        // When the last update falls on a later date than today's record, for example after the
        // clock moves back, the stored dailyCount is returned and the count stops increasing.
        if (null != sLastUpdateTime && !sLastUpdateTime.startsWith(dailyStepInfoRecord.formatDate)
            && dailyStepInfoRecord.getDate().before(TimeHelper.parseDate(sLastUpdateTime))) {
            Map<String, Object> track = new ArrayMap<>();
            track.put("lastUpdateTime", sLastUpdateTime);
            track.put("currentDate", dailyStepInfoRecord.formatDate);
            track.put("timeZone", TimeZone.getDefault().getID());
            UserTraceManager.onEvent("stop_increase", track, 0);
            return dailyStepInfoRecord.dailyCount;
        }
        int newStep= readDailyStep(dailyStepInfoRecord);

        // Called on every read so the 80-step reporting filter keeps its own baseline. It only
        // gates the trace, not the update.
        boolean hasSignificantChange = isSignificantStepChange(newStep);
        // The stored dailyCount only grows; lower readings leave it and the last update time
        // unchanged.
        if (dailyStepInfoRecord.dailyCount < newStep) {
            // update step
            dailyStepInfoRecord.dailyCount = newStep;
            StepRecordStorage.get().updateTodayStepRecord(dailyStepInfoRecord);

            if (hasSignificantChange) {
                Map<String, Object> track = new HashMap<>(dailyStepInfoRecord.transfer());
                track.put("timeZone", TimeZone.getDefault().getID());
                if (!TextUtils.isEmpty(getSpecialTag())) {
                    track.put(getSpecialTag(), true);
                }
                UserTraceManager.onEvent("update_today_step", track, 1);
            }
            sLastUpdateTime = TimeHelper.getDateFormat(new Date(), "yyyyMMdd HH:mm:ss");
            LocalStorageManager.putString(LAST_UPDATE_TIME, sLastUpdateTime);

            if (null != syncStepRecordProxy) {
                syncStepRecordProxy.setBaseStepRecord(dailyStepInfoRecord);
            }
        } else if (null != dailyStepInfoRecord.lastStep) {
            // sensor may not called back while we can use last step event.
            dailyStepInfoRecord.lastStep.receiveTimeMillis = System.currentTimeMillis();
            StepRecordStorage.get().updateTodayStepRecord(dailyStepInfoRecord);
        }

        if (!hasSignificantChange) {
            HealthLogger.d(TAG,
                "last step info：" + dailyStepInfoRecord.print() + ", last update date：" + sLastUpdateTime);
        }
        return newStep;
    }
    public abstract int readDailyStep(StepInfoRecord stepInfoRecord);

    @Override
    public int readStep(Date date) {
        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        if (null == configCenter) {
            return 0;
        }
        String value = configCenter.getConfig("step_enable_sensor_compensation", "");
        if (TextUtils.equals(value, "true")) {
            return 0;
        }

        Date yesterday = TimeHelper.getDate(-1);
        if (!TextUtils.equals(TimeHelper.getDateFormat(date), TimeHelper.getDateFormat(yesterday))) {
            HealthLogger.d(TAG, "sensor pedometer current only support yesterday");
            return 0;
        }
        // Run first so today's record exists and is current before yesterday is derived from it.
        readDailyStep();
        StepInfoRecord yesterdayRecord = StepRecordStorage.get().getStepRecordByDate(-1);
        if (null == yesterdayRecord) {
            HealthLogger.d(TAG, "yesterday step record is empty");
            return 0;
        }
        StepInfoRecord stepInfoRecord = StepRecordStorage.get().getTodayStepRecord();
        if (null == stepInfoRecord) {
            HealthLogger.d(TAG, "today step record is empty");
            return 0;
        }
        if (null == mBaseStepStrategy) {
            return 0;
        }
        int strategyType = getDailyStepInfoRecord().baseStepStrategy;
        long lastBootTime = DeviceUtils.getLastBootTime();
        if (!(mBaseStepStrategy instanceof BaseStepStrategyImpl)) {
            return 0;
        }
        if (strategyType != 4
            && strategyType != 7) {
            HealthLogger.d(TAG, "other strategy can not support read day");
            return 0;
        }
        // No reboot since yesterday's last event, or a zero base today: yesterday's last count is
        // extended to today's base and recomputed, without being written back. Example: base 1000,
        // last 5000, today's base 5600 gives 5600 - 1000 = 4600.
        if (lastBootTime < yesterdayRecord.lastStep.receiveTimeMillis
            || stepInfoRecord.baseStep.count == 0) {
            if (stepInfoRecord.baseStep.count < yesterdayRecord.lastStep.count) {
                HealthLogger.d(TAG, "device sensor error");
                return 0;
            } else {
                yesterdayRecord.lastStep.count = stepInfoRecord.baseStep.count;
                calculateDailyCount(yesterdayRecord);
                HealthLogger.d(TAG, "use yesterday offset 2");
                return yesterdayRecord.dailyCount;
            }
        } else {
            HealthLogger.d(TAG, "use yesterday offset 1");
            // After a reboot the counter restarted, so steps counted before today's base are added
            // to yesterday's total.
            return stepInfoRecord.baseStep.count + yesterdayRecord.dailyCount;
        }
    }

    /**
     * Returns null when no source yields an event. The result has dailyCount 0 and identical base
     * and last events until the strategy corrects the base.
     */
    protected StepInfoRecord initStepRecord() {
        StepSensorEvent baseSensorEvent = null;
        ShareStepProviderProxy shareProvider = HealthProxy.get(ShareStepProviderProxy.class);
        if (null != shareProvider) {
            baseSensorEvent = shareProvider.acquireBaseStepEvent(mContext);
            markSharedStepUsed(baseSensorEvent);
        }

        if (null == baseSensorEvent) {
            baseSensorEvent = acquireLatestSensorEvent(1500);
            if (null != shareProvider) {
                shareProvider.shareStepEvent(mContext, baseSensorEvent);
            }

        }
        if (null == baseSensorEvent) {
            StepInfoRecord yesterdayRecord = getYesterdayStepRecord();
            if (null != yesterdayRecord && null != yesterdayRecord.lastStep) {
                // Yesterday's last step is used only if it was received after
                // StepSilentPeriod.beginTime().
                if (yesterdayRecord.lastStep.receiveTimeMillis > StepSilentPeriod.beginTime()) {
                    // 只能使用昨天的值
                    baseSensorEvent = yesterdayRecord.lastStep.copy();
                    HealthLogger.d(TAG, "baseSensorEvent use yesterday null");
                }
            }
            if (null == baseSensorEvent) {
                HealthLogger.d(TAG, "baseSensorEvent is null");
                return null;
            }
        }

        // 初始基准步数
        StepInfoRecord stepInfoRecord = new StepInfoRecord();
        stepInfoRecord.baseStep = baseSensorEvent.copy();
        stepInfoRecord.lastStep = baseSensorEvent.copy();
        stepInfoRecord.formatDate = TimeHelper.getTodayByDate();
        // 初始基准步数为0
        stepInfoRecord.dailyCount = 0;
        // 初始化策略
        if (null == mBaseStepStrategy) {
            // 兼容初始化逻辑，当oncreate没执行，使用默认
            Environment environment = HealthProxy.get(Environment.class);
            if (null != environment) {
                onCreate(environment.getContext());
            } else {
                mBaseStepStrategy = new BaseStepStrategyImpl();
            }
        }
        // Lets the strategy adjust the base event before the last step's receive time is stamped
        // to now.
        mBaseStepStrategy.correctBaseStepEvent(mContext, stepInfoRecord);
        // Later timing comparisons start from initialization, not from when the base event was
        // first captured.
        stepInfoRecord.lastStep.receiveTimeMillis = System.currentTimeMillis();

        return stepInfoRecord;
    }

    /**
     * Set once a shared base event is used; never reset.
     */
    private boolean mSharedStepUsed;

    private void markSharedStepUsed(StepSensorEvent stepEvent) {
        if (null == stepEvent) {
            return;
        }
        mSharedStepUsed = true;
        UserTraceManager.onEvent("share_provider_correct", stepEvent.transfer(), 1);
    }

    public boolean isUseSharedStep() {
        return mSharedStepUsed;
    }

    /**
     * Skips the reset when a shutdown is already recorded after the latest boot, or when the base
     * event was received at or after that boot, because the base already belongs to the current
     * counter session.
     */
    protected static void checkShutdownStatus(StepInfoRecord dailyStepInfoRecord) {
        if (null == dailyStepInfoRecord || null == dailyStepInfoRecord.baseStep
            || null == dailyStepInfoRecord.lastStep) {
            return;
        }

        if (dailyStepInfoRecord.hasShutdown()
            && dailyStepInfoRecord.shutdown > DeviceUtils.getLastBootTime()) {
            HealthLogger.d(TAG, "shutdown one more time");
            return;
        }

        if (DeviceUtils.getLastBootTime() <= dailyStepInfoRecord.baseStep.receiveTimeMillis) {
            HealthLogger.d(TAG, "shutdown before baseStep");
            return;
        }
        applyShutdownReset(dailyStepInfoRecord);
    }

    /**
     * Freezes dailyCount in dailyCountOffset and restarts lastStep at zero, so calculateDailyCount
     * adds new counts to the offset. Example: 3200 steps before a reboot, then the counter reads
     * 500, giving 3700.
     */
    private static void applyShutdownReset(StepInfoRecord dailyStepInfoRecord) {
        if (null == dailyStepInfoRecord) {
            return;
        }
        dailyStepInfoRecord.updateShutdownStatus();
        dailyStepInfoRecord.dailyCountOffset = dailyStepInfoRecord.dailyCount;

        Map<String, Object> track = new ArrayMap<>();
        // Printed before lastStep is replaced, so the trace shows the state before the reset.
        track.put("record", dailyStepInfoRecord.print());

        dailyStepInfoRecord.lastStep = new StepSensorEvent(0, sLastBootTime, sLastBootTime);
        StepRecordStorage.get().updateTodayStepRecord(dailyStepInfoRecord);

        sLastStepEvent = dailyStepInfoRecord.lastStep.copy();

        track.put("lastBootTime", sLastBootTime);

        HealthLogger.d(TAG, "has shutdown and set dailyCountOffset");
        UserTraceManager.onEvent("check_shutdown_status", track, 1);
    }

    /**
     * No-op by default; receives the acquired event and whether the sensor gave no callback in
     * time.
     */
    protected void collectPedometerInfoForDetection(StepSensorEvent stepSensorEvent, boolean isRetry) {
    }

    /**
     * Null means no extra tag is added to update traces.
     */
    protected String getSpecialTag() {
        return null;
    }

    /**
     * The first call always reports, because of the -1 start. After that, a step must be more than
     * 80 above the last reported one, and decreases never report. Example: reported 1000, then
     * 1080 gives false and 1081 gives true, making 1081 the new reference.
     */
    private static boolean isSignificantStepChange(int currentStep) {
        boolean hasChanged = currentStep - sLastReportedStep > 80 || sLastReportedStep == -1;
        if (hasChanged) {
            sLastReportedStep = currentStep;
        }
        return hasChanged;
    }

    /**
     * Example for the abnormal branch: with offset 2000 and an abnormal event at 9000 received
     * after the shutdown, a later last step of 9300 gives 2000 + 300 = 2300.
     */
    protected int calculateDailyCount(StepInfoRecord dailyRecord) {
        int count;
        if (dailyRecord.hasShutdown()) {
            count = dailyRecord.lastStep.count + dailyRecord.dailyCountOffset;
        } else {
            count = dailyRecord.lastStep.count - dailyRecord.baseStep.count;
        }
        // use abnormalStep to calculate dailyCount when it is newer than the last shutdown
        if (sEnableAbnormalEvent
            && null != dailyRecord.abnormalStep
            && dailyRecord.abnormalStep.receiveTimeMillis > dailyRecord.shutdown
            && dailyRecord.lastStep.count > dailyRecord.abnormalStep.count
            && dailyRecord.lastStep.receiveTimeMillis > dailyRecord.abnormalStep.receiveTimeMillis) {
            count = dailyRecord.dailyCountOffset + dailyRecord.lastStep.count - dailyRecord.abnormalStep.count;
            HealthLogger.d(TAG, "calculateDailyCount by abnormalStep" + count);
        }
        return count;
    }

    @Override
    public void onDestroy() {
        // Static records and the last event survive; mCreate is cleared, so onCreate on this
        // instance runs again.
        mContext = null;
        mCreate = false;
        sStepEventCollection.clear();
    }
}
