/*
 * Acts as a single Pedometer in front of every data source built by PedometerFactory, kept in the
 * pedometers list of a process-wide singleton. onCreate builds and starts the registered sources.
 * The first daily read not triggered by a sensor change also adds the manifest-declared lazy
 * sources. readDailyStep checks each source's permission, reads every source, picks one count as
 * the day's total, stores the per-source counts through StepDataManager and reports the choice as
 * a trace event. onDestroy tears the sources down and resets both flags, so onCreate can run
 * again.
 */
package com.alibaba.health.pedometer.core.datasource;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.health.pedometer.core.datasource.agent.StepDataManager;
import com.alibaba.health.pedometer.core.datasource.feature.OnStepEventChangedListener;
import com.alibaba.health.pedometer.core.datasource.feature.PermissionChecker;
import com.alibaba.health.pedometer.core.datasource.sensor.SystemSensorManagerAgent;
import com.alibaba.health.pedometer.core.datasource.sensor.core.ConfigService;
import com.alibaba.health.pedometer.core.datasource.sensor.core.SensorPedometer;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepSensorEvent;
import com.alibaba.health.pedometer.core.detector.PedometerDataDetector;
import com.alibaba.health.pedometer.core.permission.PermissionManager;
import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;
import com.alibaba.health.pedometer.core.trigger.TriggerPointAgent;
import com.alibaba.health.pedometer.core.util.PedometerInstrumentationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PedometerAgent implements Pedometer, OnStepEventChangedListener {
    /**
     * Set by onCreate and null before it. Used for the permission checks and for creating lazy
     * sources.
     */
    private Context context;
    /**
     * pedometer 列表
     */
    private List<Pedometer> pedometers = new ArrayList<>();
    /**
     * 是否已经创建
     */
    private volatile boolean created = false;
    /**
     * 是否已经懒加载
     */
    private volatile boolean lazyLoaded = false;

    /**
     * Holds "true", "false" or null before the first isSDKAvailable call. Only "true" lets that
     * method skip its check.
     */
    private String sdkAvailableCache;

    @Override
    public void onCreate(Context context) {
        // Repeated onCreate calls are ignored until onDestroy clears the flag.
        if (created) {
            return;
        }
        this.context = context;

        createPedometers(context);

        // 计步数据检测
        PedometerDataDetector.getInstance().initDetectionMetaData();

        // The flag is set only after creation and detection setup finish. If either throws,
        // created stays false and a later onCreate tries again.
        created = true;
    }

    private void createPedometers(Context context) {
        // The factory already drops unsupported sources. An empty list therefore means nothing is
        // supported, and no source gets onCreate.
        pedometers = PedometerFactory.createPedometer(context);
        if (!isSupported(context)) {
            return;
        }
        for (Pedometer pedometer : pedometers) {
            pedometer.onCreate(context);
        }
    }

    @Override
    public void onDestroy() {
        if (!created) {
            return;
        }
        // Both flags are reset before the support check, so the agent can be created again even
        // when its list was empty.
        created = false;
        lazyLoaded = false;
        if (!isSupported(context)) {
            return;
        }
        for (Pedometer pedometer : pedometers) {
            pedometer.onDestroy();
        }
        // After clear, isSupported returns false until the next onCreate fills the list.
        pedometers.clear();
    }

    @Override
    public int readDailyStep() {
        // Reads triggered by a sensor change skip lazy loading and instrumentation. Any other
        // trigger loads the lazy sources once.
        if (!"sensorChanged".equals(TriggerPointAgent.getInstance().getPointSource())) {
            createLazyPedometers();
            PedometerInstrumentationUtils.setInstrumentationAvailable();
        }
        if (!isSupported(context)) {
            return 0;
        }
        // On a sensor-change trigger with the config flag on (it defaults to true), only
        // SensorPedometer sources are read. Their largest count is returned, never below 0, with
        // no permission checks, no report and no stored update.
        if ("sensorChanged".equals(TriggerPointAgent.getInstance().getPointSource())
                && ConfigService.getBoolean("step_disable_sensor_read", true)) {
            int steps = 0;
            for (Pedometer pedometer : pedometers) {
                if (pedometer instanceof SensorPedometer) {
                    int step = pedometer.readDailyStep();
                    if (steps < step) {
                        steps = step;
                    }
                }
            }
            return steps;
        }

        // stepResultMap maps each data source to its non-negative count. The two permission lists
        // record which permission-checking sources passed or failed.
        Map<String, Object> stepResultMap = new HashMap<>();
        StringBuilder sourceText = new StringBuilder();

        Map<String, Object> permissionMap = null;
        List<String> denyPermissionsSource = new ArrayList<>();
        List<String> allowPermissionsSource = new ArrayList<>();

        Pedometer emuiSharePedometer = null;
        Pedometer systemPedometer = null;
        for (int index = 0; index < pedometers.size(); index++) {
            Pedometer pedometer = pedometers.get(index);
            String dataSource = pedometer.getDataSource();
            // sourceText names every source, including denied ones, and is used only for the debug
            // log.
            sourceText.append(dataSource).append(";");
            if ("sensor".equals(dataSource)) {
                systemPedometer = pedometer;
            } else if ("emui".equals(dataSource)) {
                emuiSharePedometer = pedometer;
            }
            if (pedometer instanceof PermissionChecker) {
                boolean permission = false;
                try {
                    PermissionChecker checker = (PermissionChecker) pedometer;
                    permission = checker.checkPermission(context);
                    // The outcome is stored per source. A check that throws is reported as
                    // "sdk_exception", and permission stays false, so the source counts as denied.
                    PermissionManager.updatePermissionState(pedometer.getDataSource(), permission);
                } catch (Throwable e) {
                    HealthLogger.e("HealthPedometer#PedometerAgent", "readDailyStep..checkPermission:", e);
                    Map<String, Object> args = new ArrayMap<>();
                    args.put("checkPermission", e.toString());
                    args.put("source", pedometer.getDataSource());
                    UserTraceManager.onEvent("sdk_exception", args, 0);
                }
                // permissionMap is created, empty, once any permission-checking source is met. It
                // stays null otherwise, which the later null checks rely on.
                permissionMap = new HashMap<>();
                if (!permission) {
                    HealthLogger.d("HealthPedometer#PedometerAgent", dataSource + " sdk permission is denied!");
                    denyPermissionsSource.add(pedometer.getDataSource());
                    // Denied sources are not read, so they never appear in stepResultMap.
                    continue;
                } else {
                    allowPermissionsSource.add(pedometer.getDataSource());
                }

            }
            try {
                int steps = pedometer.readDailyStep();
                // A negative count is an error code. It is reported only when the system sensor is
                // supported and the trigger is not a sensor change, and it is left out of the
                // results.
                if (steps < 0) {
                    if (SystemSensorManagerAgent.getInstance().isSupport(context) && !"sensorChanged".equals(TriggerPointAgent.getInstance().getPointSource())) {
                        Map<String, Object> map = new ArrayMap<>();
                        map.put("errorCode", steps);
                        map.put("source", pedometer.getDataSource());
                        UserTraceManager.onEvent("sdk_exception", map, 0);
                    }
                } else {
                    stepResultMap.put(dataSource, steps);
                }
            } catch (Throwable e) {
                HealthLogger.e("HealthPedometer#PedometerAgent", "readDailyStep..e:", e);
                Map<String, Object> args = new ArrayMap<>();
                args.put("source", pedometer.getDataSource());
                args.put("error", e.toString());
                // A source whose read throws is reported as "pedometer_error" and left out of the
                // results.
                UserTraceManager.onEvent("pedometer_error", args, 0);
            }
        }
        JSONObject permissionJson = new JSONObject();
        if (!allowPermissionsSource.isEmpty()) {
            permissionJson.put("allowed", JSON.toJSON(allowPermissionsSource));
        }
        if (!denyPermissionsSource.isEmpty()) {
            permissionJson.put("denied", JSON.toJSON(denyPermissionsSource));
        }
        // permissionJson is non-empty only when some permission-checking source ran. permissionMap
        // has therefore already been created when this put runs.
        if (permissionJson.size() > 0) {
            permissionMap.put("permission", permissionJson);
        }

        HealthLogger.d("HealthPedometer#PedometerAgent", "pedometers ：" + sourceText);

        // With no usable count, only the permission info (or a bare trigger) is reported. The
        // method returns 0 without updating the stored step data.
        if (stepResultMap.isEmpty()) {
            if (permissionMap != null && !permissionMap.isEmpty()) {
                stepResultMap.putAll(permissionMap);
            }
            reportReadDailyStep(stepResultMap);
            return 0;
        }

        Map<String, Object> map = new HashMap<>();

        Integer sensorSteps = (Integer) stepResultMap.get("sensor");
        // The sensor is the only source that gave a count, so it is used directly.
        if (sensorSteps != null && stepResultMap.size() == 1) {
            map.put("use_source", "sensor");
            map.putAll(stepResultMap);
            if (permissionMap != null && !permissionMap.isEmpty()) {
                map.putAll(permissionMap);
            }
            reportReadDailyStep(map);

            updateStepData("sensor", stepResultMap, sensorSteps);
            return sensorSteps;
        }
        // With SDK-first on (the default), the sensor count is set aside, so the largest count
        // among the other sources wins. Otherwise sensorSteps becomes null and the sensor competes
        // like any other source.
        if (useSdkFirst()) {
            sensorSteps = (Integer) stepResultMap.remove("sensor");
            map.put("sensor", sensorSteps);
        } else {
            sensorSteps = null;
        }
        String useSource = "sensor";
        int useSteps = -1;
        // Picks the largest count. On a tie, the entry seen first in HashMap order wins. For
        // example, {"a":1200,"b":3400} gives b with 3400. At least one entry always remains here,
        // so useSteps ends at 0 or more.
        for (Map.Entry<String, Object> entry : stepResultMap.entrySet()) {
            int steps = (int) entry.getValue();
            if (useSteps < steps) {
                useSteps = steps;
                useSource = entry.getKey();
            }
        }
        // Counts above 59999 or 99999 only add a marker key to the report. The count itself is
        // still used.
        if (useSteps > 99999) {
            map.put("sensorLarger99999", useSteps);
        } else if (useSteps > 59999) {
            map.put("sensorLarger59999", useSteps);
        } else if (useSteps < 0) {
            useSteps = 0; //兜底为0
        }
        // When another source wins and the sensor is larger, that sensor count is reported as
        // "sensorLarger". The sensor replaces the winner only when the winner read 0. For example,
        // SDK 0 and sensor 4500 gives sensor 4500. SDK 3000 and sensor 4500 keeps 3000 and reports
        // 4500.
        if (sensorSteps != null && !"sensor".equals(useSource)) {
            //当使用其他数据源时，对比sensor数据源，如果更大，对比结果上传
            if (sensorSteps > useSteps) {
                map.put("sensorLarger", sensorSteps);
                if (useSteps == 0) {
                    map.put("sensorLargerAndSDK0", true);
                    useSource = "sensor";
                    useSteps = sensorSteps;
                }
            }
        } else if ("sensor".equals(useSource)
                && ((emuiSharePedometer instanceof SensorPedometer && ((SensorPedometer) emuiSharePedometer).isUseSharedStep()) ||
                (systemPedometer instanceof SensorPedometer && ((SensorPedometer) systemPedometer).isUseSharedStep()))) {
            //使用共享步数
            map.put("useSharedStep", true);
        }
        map.put("use_source", useSource);
        map.putAll(stepResultMap);
        //重新添加传感器步数用于校验
        if (sensorSteps != null) {
            // The sensor entry was removed before selection. It is put back so that the stored
            // step data still holds every source's count; map already received it earlier.
            stepResultMap.put("sensor", sensorSteps);
        }
        updateStepData(useSource, stepResultMap, useSteps);
        if (permissionMap != null && !permissionMap.isEmpty()) {
            map.putAll(permissionMap);
        }
        reportReadDailyStep(map);
        return useSteps;
    }

    /**
     * 加载Pedometer
     */
    private void createLazyPedometers() {
        // The flag is set before loading, so a load that finds nothing or fails is not retried
        // until onDestroy resets it.
        if (lazyLoaded) {
            return;
        }
        lazyLoaded = true;
        HealthLogger.d("HealthPedometer#PedometerAgent", "create lazy pedometer");
        List<Pedometer> lazyPedometer = PedometerFactory.createLazyPedometer(context);

        if (lazyPedometer == null || lazyPedometer.isEmpty()) {
            return;
        }
        for (Pedometer pedometer : lazyPedometer) {
            HealthLogger.d("HealthPedometer#PedometerAgent", pedometer.getDataSource() + " onCreate ");
            pedometer.onCreate(context);
        }
        // Lazy sources are started first and then appended, so every later read and event includes
        // them.
        pedometers.addAll(lazyPedometer);
    }

    private static void updateStepData(String useSource, Map<String, Object> stepResultMap, int steps) {
        StepDataManager.get().update(useSource, stepResultMap, steps);
    }

    /**
     * Reads triggered by a sensor change are never reported. Empty args still get the trigger and
     * an empty use_source.
     */
    private static void reportReadDailyStep(Map<String, Object> args) {
        String triggerSource = TriggerPointAgent.getInstance().getPointSource();
        if (TextUtils.equals(triggerSource, "sensorChanged")) {
            return;
        }
        if (args.isEmpty()) {
            args.put("trigger", triggerSource);
            args.put("use_source", "");
            UserTraceManager.onEvent("read_daily_step", args, 1);
        } else {
            args.put("trigger", triggerSource);
            UserTraceManager.onEvent("read_daily_step", args, 1);
        }
    }

    /**
     * A missing ConfigCenter means true. Otherwise Boolean.valueOf applies, so any value other
     * than "true" (ignoring case) gives false.
     */
    private static boolean useSdkFirst() {
        ConfigCenter agent = HealthProxy.get(ConfigCenter.class);
        if (agent == null) {
            return true;
        }
        return Boolean.valueOf(agent.getConfig("step_use_sdk_first", "true"));
    }

    @Override
    public int readStep(Date date) {
        // Returns the largest count for the date among sources that pass their permission check,
        // or 0 if none gives a positive count. A read that throws is not caught here.
        int finalStep = 0;
        String useSource = null;
        for (int index = 0; index < pedometers.size(); index++) {
            Pedometer pedometer = pedometers.get(index);
            if (pedometer instanceof PermissionChecker) {
                boolean permission = false;
                try {
                    PermissionChecker checker = (PermissionChecker) pedometer;
                    permission = checker.checkPermission(context);
                } catch (Throwable e) {
                    HealthLogger.e("HealthPedometer#PedometerAgent", "readDailyStep..checkPermission:", e);
                    Map<String, Object> args = new ArrayMap<>();
                    args.put("checkPermission", e.toString());
                    args.put("source", pedometer.getDataSource());
                    UserTraceManager.onEvent("sdk_exception", args, 0);
                }
                if (!permission) {
                    HealthLogger.d("HealthPedometer#PedometerAgent", useSource + " sdk permission is denied!");
                    continue;
                }
            }
            int step = pedometer.readStep(date);
            if (finalStep < step) {
                useSource = pedometer.getDataSource();
                finalStep = step;
            }
        }
        HealthLogger.d("HealthPedometer#PedometerAgent", "readStep from:" + date + ", count:" + finalStep + ",use_source:" + useSource);
        return finalStep;
    }

    /**
     * Always returns 0.
     */
    @Override
    public int readStep(long start, long end) {
        //not need
        return 0;
    }

    @Override
    public String getDataSource() {
        // Returns the source names as a JSON array string in list order, or null when there are no
        // sources.
        if (!isSupported(context)) {
            return null;
        }
        ArrayList<String> dataSources = new ArrayList<>();
        for (int index = 0; index < pedometers.size(); index++) {
            Pedometer pedometer = pedometers.get(index);
            dataSources.add(pedometer.getDataSource());
        }
        return JSON.toJSONString(dataSources);
    }

    @Override
    public boolean isSupported(Context context) {
        // Ignores its argument; it only reports whether the list has any source.
        return !(pedometers == null || pedometers.isEmpty());
    }

    @Override
    public void onStepEventChanged(StepSensorEvent event) {
        // Forwards the event, in list order, to every source that listens for step events.
        if (!isSupported(context)) {
            return;
        }
        for (int index = 0; index < pedometers.size(); index++) {
            Pedometer pedometer = pedometers.get(index);
            if (pedometer instanceof OnStepEventChangedListener) {
                OnStepEventChangedListener listener = (OnStepEventChangedListener) pedometer;
                listener.onStepEventChanged(event);
            }
        }
    }

    /**
     * The holder class creates the instance on first use. Class initialisation makes that creation
     * happen once, even across threads.
     */
    public static PedometerAgent getInstance() {
        return SingletonHandler.instance;
    }

    private static class SingletonHandler {
        private static final PedometerAgent instance = new PedometerAgent();
    }

    /**
     * 需要权限校验的 Pedometer
     */
    public List<PermissionChecker> getPermissionPedometer(Context context) {
        // Returns null, not an empty list, when there are no sources.
        if (!isSupported(context)) {
            return null;
        }
        List<PermissionChecker> pedometerAgents = new ArrayList<>();
        for (int index = 0; index < pedometers.size(); index++) {
            Pedometer pedometer = pedometers.get(index);
            if (pedometer instanceof PermissionChecker) {
                pedometerAgents.add((PermissionChecker) pedometer);
            }
        }
        return pedometerAgents;
    }

    /**
     * 当前sdk是否可用
     */
    public boolean isSDKAvailable(){
        // Only a true result is reused from the cache; false is checked again on each call, as
        // pedometers and permissions may come later. SensorPedometer instances never count. A
        // source without a permission check counts as available at once.
        if(Boolean.parseBoolean(sdkAvailableCache)){
            return true;
        }
        for (Pedometer pedometer : pedometers) {
            if (pedometer instanceof SensorPedometer) {
                continue;
            } else if (pedometer instanceof PermissionChecker) {
                if (((PermissionChecker) pedometer).checkPermission(context)) {
                    sdkAvailableCache = "true";
                    return true;
                }
            } else {
                sdkAvailableCache = "true";
                return true;
            }
        }
        sdkAvailableCache = "false";
        return false;
    }

    /**
     * Returns the live list itself, so callers see lazy additions and changes made by onDestroy.
     */
    public List<Pedometer> getPedometers() {
        return pedometers;
    }
}
