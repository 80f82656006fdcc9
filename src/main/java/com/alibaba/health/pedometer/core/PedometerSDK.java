/*
 * Static entry point of the pedometer library. init registers the sensor trigger point, installs
 * default storage, logger and trace proxies only where none is set, starts the agents and then
 * marks the SDK initialized; most other public calls return early with null, 0 or -1 before that.
 * Step counts reach callers either on demand through readDailyStep, which runs on the host's
 * ThreadExecutor, or through a registered listener driven by TriggerPointAgent, and both paths may
 * replace the count with 0 via shouldPreventAcrossDay. getPedometer narrows the available
 * pedometers by a PedometerFilter, and permission requests are forwarded to PermissionChecker with
 * the outcome stored in PermissionManager.
 */
package com.alibaba.health.pedometer.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.health.pedometer.core.datasource.Pedometer;
import com.alibaba.health.pedometer.core.datasource.PedometerAgent;
import com.alibaba.health.pedometer.core.datasource.agent.StepDataManager;
import com.alibaba.health.pedometer.core.datasource.feature.OnStepChangedListener;
import com.alibaba.health.pedometer.core.datasource.feature.PermissionChecker;
import com.alibaba.health.pedometer.core.datasource.feature.RequestPermissionListener;
import com.alibaba.health.pedometer.core.datasource.feature.SpecifiedBrandAbility;
import com.alibaba.health.pedometer.core.datasource.sensor.core.ConfigService;
import com.alibaba.health.pedometer.core.datasource.sensor.core.SensorPedometer;
import com.alibaba.health.pedometer.core.detector.PedometerDataDetector;
import com.alibaba.health.pedometer.core.permission.DeviceStateManager;
import com.alibaba.health.pedometer.core.permission.PermissionManager;
import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.LocalStorage;
import com.alibaba.health.pedometer.core.proxy.Logger;
import com.alibaba.health.pedometer.core.proxy.ThreadExecutor;
import com.alibaba.health.pedometer.core.proxy.UserTraceProxy;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;
import com.alibaba.health.pedometer.core.proxy.impl.DefaultLocalStorageImpl;
import com.alibaba.health.pedometer.core.proxy.impl.DefaultLoggerImpl;
import com.alibaba.health.pedometer.core.proxy.impl.DefaultUserTraceProxyImpl;
import com.alibaba.health.pedometer.core.trigger.SensorTriggerPoint;
import com.alibaba.health.pedometer.core.trigger.TriggerPoint;
import com.alibaba.health.pedometer.core.trigger.TriggerPointAgent;
import com.alibaba.health.pedometer.core.util.Constants;
import com.alibaba.health.pedometer.core.util.PedometerInstrumentationUtils;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class PedometerSDK {
    /**
     * Counted down at the end of init; as a one-count latch it stays open after that, even across
     * destroy and a later init.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Volatile because it is read from executor tasks and trigger callbacks on other threads.
     */
    private static volatile boolean initialized = false;

    public static void init(Application app) {
        if (initialized) {
            return;
        }
        // 1. 注册触发点
        TriggerPointAgent.getInstance().addTriggerPoint(SensorTriggerPoint.get());
        // 2. 注册必要的代理
        if (HealthProxy.get(LocalStorage.class) == null) {
            HealthProxy.set(LocalStorage.class, new DefaultLocalStorageImpl());
        }
        if (HealthProxy.get(Logger.class) == null) {
            HealthProxy.set(Logger.class, new DefaultLoggerImpl());
        }
        if (HealthProxy.get(UserTraceProxy.class) == null) {
            HealthProxy.set(UserTraceProxy.class, new DefaultUserTraceProxyImpl());
        }
        PedometerAgent.getInstance().onCreate(app);
        TriggerPointAgent.getInstance().onCreate(app);
        DeviceStateManager.get().register(app);
        // Set only after every agent's onCreate has run, so calls gated by hasInitialized never
        // reach an agent that was not started.
        initialized = true;
        initLatch.countDown();
        HealthLogger.d("HealthPedometer#PedometerManager", "pedometer sdk init");
    }

    public static boolean hasInitialized() {
        return initialized;
    }

    /** 使用过的计步器数据源 */
    public static List<String> getDataSource() {
        // The agent returns JSON array text; a null or empty string gives null rather than an
        // empty list.
        String dataSources = PedometerAgent.getInstance().getDataSource();
        if (TextUtils.isEmpty(dataSources)) {
            return null;
        }
        return JSON.parseArray(dataSources, String.class);
    }

    public static void addTriggerPoint(TriggerPoint triggerPoint) {
        TriggerPointAgent.getInstance().addTriggerPoint(triggerPoint);
    }

    public static void readDailyStep(final OnStepChangedListener onStepChangedListener) {
        if (!hasInitialized()) {
            return;
        }
        if (onStepChangedListener == null) {
            return;
        }
        // init installs no default ThreadExecutor, so without one from the host this call returns
        // without ever calling back.
        final ThreadExecutor threadExecutor = HealthProxy.get(ThreadExecutor.class);
        if (threadExecutor == null) {
            return;
        }
        // 回调时，保持最新的时间戳
        TriggerPointAgent.getInstance().updateTimeStamp();
        threadExecutor.execute(new Runnable() {
            @Override public void run() {
                UserTraceManager.traceBegin("api");

                // 获取传感器最新缓存数据
                SensorTriggerPoint.get().flush();

                TriggerPointAgent.getInstance().setPointSource("api");
                int dailyCount = PedometerAgent.getInstance().readDailyStep();
                String dataSource = StepDataManager.get().getDataSource();

                // Reports the larger of the fresh read and StepDataManager's daily count, so a
                // read of 480 against a cached 500 reports 500.
                if (dailyCount < StepDataManager.get().getDailyCount()) {
                    dailyCount = StepDataManager.get().getDailyCount();
                }
                HealthLogger.d("HealthPedometer#PedometerManager",
                    "trigger point:api,count:" + dailyCount + ",dataSource:" + dataSource);
                if (shouldPreventAcrossDay(dailyCount, dataSource)) {
                    dailyCount = 0;
                }
                // The callback runs on the executor's thread, not on the caller's.
                onStepChangedListener.onStepChanged(dailyCount, "api", dataSource);
                UserTraceManager.traceEnd();
            }
        });
    }

    /**
     * Unlike readDailyStep this skips the flush, the max with the cached count and the across-day
     * check, and returns 0 before init.
     */
    public static int readDailyStepSync() {
        if (!hasInitialized()) {
            return 0;
        }
        return PedometerAgent.getInstance().readDailyStep();
    }

    /**
     * Only one listener is kept; registering again replaces it, and onTrigger reads the current
     * value on each trigger.
     */
    private static OnStepChangedListener stepChangedListener;

    public static void registerOnStepChangedListener(final OnStepChangedListener onStepChangedListener) {
        if (onStepChangedListener == null) {
            return;
        }
        stepChangedListener = onStepChangedListener;
        // Each registration installs a fresh trigger listener, so both timers restart from the
        // time of registration.
        TriggerPointAgent.getInstance().setListener(new TriggerPoint.OnTriggerListener() {

            volatile long lastRestTime = System.currentTimeMillis();
            long lastSensorLogTime = System.currentTimeMillis();

            @Override public void onTrigger(String triggerPointName) {
                try {

                    if (!hasInitialized()) {
                        HealthLogger.d("HealthPedometer#PedometerManager",
                            "onTrigger not initialized：" + triggerPointName);
                        return;
                    }
                    // Copied to a local so an unregister on another thread during this callback
                    // cannot null it mid-use.
                    final OnStepChangedListener listener = stepChangedListener;
                    if (listener == null) {
                        return;
                    }

                    HealthLogger.d("HealthPedometer#PedometerManager", "trigger point：" + triggerPointName);

                    PedometerInstrumentationUtils.beforeRead();
                    long enterSource = System.currentTimeMillis();

                    // sensor 触发时每30秒更新一次日志时间
                    if (!TextUtils.equals(triggerPointName, "sensorChanged") ||
                        enterSource - lastSensorLogTime > 30 * 1000) {
                        lastSensorLogTime = enterSource;
                    }
                    int dailyCount = PedometerAgent.getInstance().readDailyStep();

                    String dataSource = StepDataManager.get().getDataSource();
                    // shouldPreventAcrossDay is evaluated first, so its across_step event can fire
                    // even for sensorChanged, but sensor-driven counts are never zeroed.
                    if (shouldPreventAcrossDay(dailyCount, dataSource) &&
                        !TextUtils.equals(triggerPointName, "sensorChanged")) {
                        dailyCount = 0;
                    }

                    listener.onStepChanged(dailyCount, triggerPointName, dataSource);

                    // Given the final count after any zeroing, i.e. exactly what the listener
                    // received.
                    PedometerDataDetector.getInstance().stopCollectMetaData(dailyCount);

                    // 1分钟重置一次sensor
                    if (!TextUtils.equals(triggerPointName, "sensorChanged") &&
                        enterSource - lastRestTime > 60 * 1000) {
                        HealthLogger.d("HealthPedometer#PedometerManager", "rest sensor trigger point");
                        SensorTriggerPoint.get().unregister();
                        SensorTriggerPoint.get().register();
                        lastRestTime = enterSource;
                    }
                    UserTraceManager.traceEnd();

                } catch (Throwable throwable) {
                    // Any error, including one thrown by the host listener, is logged and reported
                    // as a pedometer_error event with the trigger name instead of propagating to
                    // the trigger agent.
                    HealthLogger.e("HealthPedometer#PedometerManager", "onTrigger ..." + throwable);
                    Map<String, Object> extra = new HashMap<String, Object>();
                    extra.put("error", throwable.toString());
                    extra.put("trigger_point", triggerPointName);
                    UserTraceManager.onEvent("pedometer_error", extra, 0);
                }
            }
        });
    }

    /**
     * Returns true when a count is likely yesterday's. With the config switch on, rule one fires
     * when the last stored timestamp and now fall on different days; rule two fires when the count
     * exceeds 1000 and now is within step_prevent_across_day_time (default 1) times
     * Constants.MINUTE_UNIT after today's zero time, so a read of 5000 inside that window is
     * zeroed while 800 is not. Each firing reports an across_step event with seed "1" or "2".
     */
    private static boolean shouldPreventAcrossDay(int dailyCount, String dataSource) {
        // 总开关控制
        boolean production = ConfigService.getBoolean("step_prevent_across_day_step", false);
        if (!production) {
            return false; // 不生效，直接返回
        }

        boolean sameDay = TimeHelper.isSameDay(TriggerPointAgent.getInstance().getTimeStamp(), System.currentTimeMillis());
        if (!sameDay) {
            Map<String, Object> extra = new HashMap<String, Object>();
            extra.put("usedDataSource", dataSource);
            extra.put("step", dailyCount);
            extra.put("seed", "1");
            UserTraceManager.onEvent("across_step", extra, 2);
            HealthLogger.d("HealthPedometer#PedometerManager",
                "seed 1,across day step ..." + dailyCount);
            // 跨天数据，上报0步
            return true;
        }

        // Counts of 1000 or less pass even right after midnight, so small counts are never zeroed
        // by rule two.
        if (dailyCount > 1000) {
            int preventTime = ConfigService.getInt("step_prevent_across_day_time", 1);
            long zeroTimeOfToday = TimeHelper.getZeroTimeOfToday();
            if (System.currentTimeMillis() < zeroTimeOfToday + preventTime * Constants.MINUTE_UNIT) {
                // 刚过零点的大步数视为跨天数据，上报0步
                Map<String, Object> extra = new HashMap<String, Object>();
                extra.put("usedDataSource", dataSource);
                extra.put("step", dailyCount);
                extra.put("seed", "2");
                UserTraceManager.onEvent("across_step", extra, 2);
                HealthLogger.d("HealthPedometer#PedometerManager",
                    "seed 2,across day step..." + dailyCount);
                return true;
            }
        }
        return false;
    }

    public static void unregisterOnStepChangedListener() {
        // Clearing the agent listener and the field each makes onTrigger stop calling back; the
        // order does not matter for that.
        TriggerPointAgent.getInstance().setListener(null);
        stepChangedListener = null;
    }

    public static void destroy() {
        if (!initialized) {
            return;
        }
        TriggerPointAgent.getInstance().onDestroy();
        PedometerAgent.getInstance().onDestroy();
        HealthLogger.d("HealthPedometer#PedometerManager", "pedometer sdk destroy");
        // Clearing the flag makes a later init run its full setup again; the registered listener
        // field is left as it was.
        initialized = false;
    }

    public static List<PermissionChecker> getPermissionPedometer(Context context) {
        if (!hasInitialized()) {
            return null;
        }
        return PedometerAgent.getInstance().getPermissionPedometer(context);
    }

    public static List<Pedometer> getSupportPedometer() {
        if (!hasInitialized()) {
            return null;
        }
        return PedometerAgent.getInstance().getPedometers();
    }

    public static int readStep(Date date) {
        if (!hasInitialized()) {
            // Returns -1 before init, whereas readDailyStepSync returns 0.
            return -1;
        }
        return PedometerAgent.getInstance().readStep(date);
    }

    /**
     * Does not check initialization and needs a non-null filter; returns null when there are no
     * pedometers at all, otherwise a list that may be empty.
     */
    public static List<Pedometer> getPedometer(PedometerFilter filter) {
        List<Pedometer> pedometers = PedometerAgent.getInstance().getPedometers();
        // 1. check pedometer empty
        if (pedometers == null || pedometers.isEmpty()) {
            return null;
        }

        // 2. check datasource
        List<Pedometer> pds = new ArrayList<Pedometer>();
        // 根据dataType过滤
        for (Pedometer pedometer : pedometers) {
            // Substring checks, so a pedometer matching neither the sensor nor the manufacturer
            // branch is kept only when no data type was given.
            if (filter.dataType.contains(PedometerFilter.SENSOR) &&
                pedometer instanceof SensorPedometer) {
                HealthLogger.d("HealthPedometer#PedometerManager",
                    "filter#dataType sensor:" + pedometer.getDataSource());
                pds.add(pedometer);
            } else if (filter.dataType.contains(PedometerFilter.MANUFACTURER) &&
                pedometer instanceof SpecifiedBrandAbility) {
                HealthLogger.d("HealthPedometer#PedometerManager",
                    "filter#dataType manufacturer:" + pedometer.getDataSource());
                pds.add(pedometer);
            } else if (TextUtils.isEmpty(filter.dataType)) {
                HealthLogger.d("HealthPedometer#PedometerManager",
                    "filter#dataType none:" + pedometer.getDataSource());
                pds.add(pedometer);
            }
        }

        /**
         * permission state
         */
        if (TextUtils.equals(filter.permissionState, PedometerFilter.WITHOUT_PERMISSION)) {
            return removeUnavailable(pds);
        }

        // execute : REQUIRE_PERMISSION
        return filterByPermissionResult(pds, filter.permissionResult);
    }

    /**
     * 剔除不可用的数据源，而不是剔除权限未通过的对象
     */
    private static List<Pedometer> removeUnavailable(@NonNull List<Pedometer> pedometers) {
        List<Pedometer> available = new ArrayList<Pedometer>();
        Environment environment = HealthProxy.get(Environment.class);
        for (Pedometer pedometer : pedometers) {
            if (pedometer instanceof PermissionChecker &&
                ((PermissionChecker) pedometer).getPedometerStatus(environment.getContext()).code >= 200) {
                continue;
            }

            available.add(pedometer);
        }

        return available;
    }

    private static List<Pedometer> filterByPermissionResult(@NonNull List<Pedometer> pedometers, @Nullable String permissionResult) {
        // With no result requested, the list is returned unchanged, including pedometers whose
        // status code is 200 or above.
        if (TextUtils.isEmpty(permissionResult)) {
            return pedometers;
        }

        List<Pedometer> pds = new ArrayList<Pedometer>();
        Environment environment = HealthProxy.get(Environment.class);
        // Pedometers that are not PermissionChecker never reach pds here, and a result other than
        // PERMISSION_GRANTED or PERMISSION_DENIED yields an empty list.
        for (Pedometer pedometer : pedometers) {
            if (pedometer instanceof PermissionChecker &&
                ((PermissionChecker) pedometer).getPedometerStatus(environment.getContext()).code >= 200) {
                HealthLogger.d("HealthPedometer#PedometerManager",
                    "filter#unable source:" + pedometer.getDataSource() + ",code" + ((PermissionChecker) pedometer).getPedometerStatus(environment.getContext()).code);
                continue;
            }

            //  筛选出权限通过的
            if (pedometer instanceof PermissionChecker &&
                TextUtils.equals(permissionResult, PedometerFilter.PERMISSION_GRANTED) &&
                PermissionManager.checkPermission(pedometer.getDataSource())) {
                HealthLogger.d("HealthPedometer#PedometerManager",
                    "filter#permission allow:" + pedometer.getDataSource());
                pds.add(pedometer);
                continue;
            }
            // 筛选出权限拒绝的
            if (pedometer instanceof PermissionChecker &&
                TextUtils.equals(permissionResult, PedometerFilter.PERMISSION_DENIED) &&
                !PermissionManager.checkPermission(pedometer.getDataSource())) {
                HealthLogger.d("HealthPedometer#PedometerManager",
                    "filter#permission denied:" + pedometer.getDataSource());
                pds.add(pedometer);
            }

        }
        return pds;
    }

    /**
     * check permission
     *
     * @return true 数据源可用
     * false 数据源不可用
     */
    public static boolean checkPermission(Pedometer pedometer) {
        // Pedometers without a permission check always count as usable; others reflect the stored
        // state, not a fresh system check.
        if (!(pedometer instanceof PermissionChecker)) {
            return true;
        }
        return PermissionManager.checkPermission(pedometer.getDataSource());
    }

    /**
     * 如果接口请求权限且允许时，回调{@link RequestPermissionListener#onPermissionGranted()}.
     */
    public static void requestPermission(final Pedometer pedometer,
        final Activity activity,
        final RequestPermissionListener listener) {
        // listener must be non-null; for pedometers needing no permission it is granted at once on
        // the caller's thread.
        if (!(pedometer instanceof PermissionChecker)) {
            listener.onPermissionGranted();
            return;
        }
        try {
            requestPermissionChecked(pedometer, activity, listener);
        } catch (Throwable throwable) {
            // Any error thrown while starting the request is reported to the caller as a denial,
            // and no state is stored.
            listener.onPermissionDenied();
        }
    }

    private static void requestPermissionChecked(final Pedometer pedometer,
        final Activity activity,
        final RequestPermissionListener listener) {
        ((PermissionChecker) pedometer).requestPermission(activity, new RequestPermissionListener() {
            @Override public void onPermissionGranted() {
                // The caller is notified before PermissionManager records the result, so a
                // checkPermission call from inside this callback still sees the previous state.
                listener.onPermissionGranted();
                HealthLogger.d("HealthPedometer#PedometerManager", "requestPermission onPermissionGranted");
                PermissionManager.updatePermissionState(pedometer.getDataSource(), true);
            }

            @Override public void onPermissionDenied() {
                listener.onPermissionDenied();
                HealthLogger.d("HealthPedometer#PedometerManager", "requestPermission onPermissionDenied");
                PermissionManager.updatePermissionState(pedometer.getDataSource(), false);
            }
        });
    }

}
