/*
 * Sets up the step-counting library once per process and requests step permissions that are still
 * missing. init installs the services the library calls through HealthProxy: a context and worker
 * handler, config, a thread executor, a trace sink and permission requests. It then registers four
 * pedometer classes, adds a step trigger point, initializes the library and starts the trigger.
 * The static sInited flag, read and set inside the synchronized init, makes later calls return
 * early once setup has completed. checkPermission asks the library for sensor pedometers whose
 * permission is denied, then either reports success or requests permission for the first one.
 */
package com.brilevan.treasure.pedometer;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;

import com.alibaba.health.pedometer.core.PedometerFilter;
import com.alibaba.health.pedometer.core.PedometerSDK;
import com.alibaba.health.pedometer.core.datasource.Pedometer;
import com.alibaba.health.pedometer.core.datasource.PedometerFactory;
import com.alibaba.health.pedometer.core.datasource.feature.OnStepChangedListener;
import com.alibaba.health.pedometer.core.datasource.feature.RequestPermissionListener;
import com.alibaba.health.pedometer.core.datasource.sdk.DefaultPedometer;
import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.PermissionRequestProxy;
import com.alibaba.health.pedometer.core.proxy.ThreadExecutor;
import com.alibaba.health.pedometer.core.proxy.UserTraceProxy;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.trigger.TriggerPointAgent;
import com.alibaba.health.pedometer.sdk.FlyMePedometer;
import com.alibaba.health.pedometer.sdk.MiuiPedometer;
import com.alibaba.health.pedometer.sdk.ZuiPedometer;

import java.util.List;
import java.util.Map;

import app.boot.AppContext;
import app.boot.AppLog;
import app.boot.PedometerConfigCenter;
import app.boot.PedometerThreadExecutor;
import app.boot.PermissionRequestHost;
import app.boot.StepChangedCallback;
import app.boot.StepTriggerPoint;

public class PedometerManager {

    /**
     * Set only at the very end of init, so a call that throws part way leaves it false and a later
     * call runs the whole setup again.
     */
    private static volatile boolean sInited = false;
    private StepChangedCallback stepListener;

    private OnStepChangedListener stepChangedListener = (stepNumber, source, tag) -> {
        if (stepListener != null) {
            stepListener.onStepChanged(stepNumber, source, tag);
        }
    };

    /**
     * Synchronized on the class, so a second concurrent caller waits and then sees sInited true.
     */
    public static synchronized void init() {
        AppLog.logInfo("TLPedometer", "initPedometer: sInited = " + sInited);
        if (sInited) {
            return;
        }
        // Start time for the cost logged when setup finishes.
        long time = SystemClock.elapsedRealtime();
        // Supplies the application context and a handler on its own thread for blocking work; the
        // thread is started on the first getHandler call, and that handler is returned afterwards.
        HealthProxy.set(Environment.class, new Environment() {

            /**
             * 耗时操作需要子线程，例如读文件、数据库读写
             */
            Handler handler;

            @Override
            public Context getContext() {
                return AppContext.getInstance().getContext();
            }

            @Override
            public Handler getHandler() {
                if (handler == null) {
                    HandlerThread handlerThread = new HandlerThread("step-handler-thread");
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper());
                }
                return handler;
            }
        });
        HealthProxy.set(ConfigCenter.class, new PedometerConfigCenter());
        HealthProxy.set(ThreadExecutor.class, new PedometerThreadExecutor());
        // Trace and event callbacks are accepted and dropped.
        HealthProxy.set(UserTraceProxy.class, new UserTraceProxy() {
            @Override
            public void onTrace(Map<String, Object> map) {

            }

            @Override
            public void onEvent(String uuid, Map<String, Object> eventMap, int times) {

            }
        });

        HealthProxy.set(PermissionRequestProxy.class, new PermissionRequestProxy() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public boolean requestPermissions(Activity activity, String[] permission, int code, PermissionsResultCallback callback) {
                // Only a PermissionRequestHost gets the request. Other activities are ignored,
                // yet true is returned either way.
                if (activity != null && (activity instanceof PermissionRequestHost)) {
                    PermissionRequestHost permissionAwareActivity = (PermissionRequestHost) activity;
                    permissionAwareActivity.requestPermissions(permission, code, callback);
                }
                return true;
            }
        });


        // The factory can choose among these registered data sources: the default one plus three
        // others.
        PedometerFactory.registerPedometer(DefaultPedometer.class);
        PedometerFactory.registerPedometer(MiuiPedometer.class);
        PedometerFactory.registerPedometer(FlyMePedometer.class);
        PedometerFactory.registerPedometer(ZuiPedometer.class);

        //触发时机
        TriggerPointAgent.getInstance().addTriggerPoint(StepTriggerPoint.getInstance());

        // 注册全局步数更新回调接口
        PedometerSDK.init(AppContext.getInstance().getApplication());
        PedometerSDK.registerOnStepChangedListener(new OnStepChangedListener() {
            @Override
            public void onStepChanged(int stepNumber, String source, String tag) {
            }
        });
        // Started only after the trigger point has been added to the agent and the library has
        // been initialized.
        StepTriggerPoint.getInstance().start();
        AppLog.logDebug("TLPedometer", "initPedometer: cost " + (SystemClock.elapsedRealtime() - time) + " ms.");
        sInited = true;
    }

    /**
     * Calls listener.onPermissionGranted synchronously when the library returns null or an empty
     * list, meaning no sensor pedometer still has a denied permission. Otherwise it requests
     * permission for the first pedometer only, and the result reaches listener through the
     * library. listener must not be null on the granted path.
     */
    public void checkPermission(Activity activity, RequestPermissionListener listener) {
        // 步数权限对应的type字段
        PedometerFilter filter = new PedometerFilter.Builder()
                .addDataType("sensor")
                // 仅返回权限未授予的对象
                .addPersmisionResult(PedometerFilter.PERMISSION_DENIED).build();
        // 待申请权限的sdk
        List<Pedometer> pedometers = PedometerSDK.getPedometer(filter);

        // 发起授权
        if (null == pedometers || pedometers.isEmpty()) {
            //权限授予/当前无SDK
            AppLog.logInfo("TLPedometer", "权限授予/当前无SDK");
            listener.onPermissionGranted();
        } else {
            Pedometer pedometer = pedometers.get(0);
            AppLog.logInfo("TLPedometer", "checkPermission: pedometer = " + pedometer);
            // 如果待申请权限的sdk大于1个，可以在进行一层判断
            PedometerSDK.requestPermission(pedometer, activity, listener);
        }
    }
}
