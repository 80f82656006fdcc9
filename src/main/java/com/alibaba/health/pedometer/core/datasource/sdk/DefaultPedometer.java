/*
 * Sensor-backed pedometer that computes the daily step count from the base sensor event saved in a
 * StepInfoRecord and the newest event read from the sensor layer. It also reports each reading to
 * the shared detector for diagnostics. On Android Q and later it checks and requests the
 * activity-recognition runtime permission and tests for the step-counter hardware feature. Earlier
 * versions treat the permission as granted and leave the support check to the parent class.
 * onCreate must run before checkPermission, because that method writes into the status object
 * created in onCreate.
 */
package com.alibaba.health.pedometer.core.datasource.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alibaba.health.pedometer.core.datasource.feature.CommonAbility;
import com.alibaba.health.pedometer.core.datasource.feature.PedometerStatus;
import com.alibaba.health.pedometer.core.datasource.feature.PermissionChecker;
import com.alibaba.health.pedometer.core.datasource.feature.RequestPermissionListener;
import com.alibaba.health.pedometer.core.datasource.sensor.core.SensorPedometer;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepInfoRecord;
import com.alibaba.health.pedometer.core.datasource.sensor.model.StepSensorEvent;
import com.alibaba.health.pedometer.core.detector.DetectorMetaData;
import com.alibaba.health.pedometer.core.detector.PedometerDataDetector;
import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.PermissionRequestProxy;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.trigger.SensorTriggerPoint;

public class DefaultPedometer extends SensorPedometer implements CommonAbility, PermissionChecker {
    public static final String DATA_SOURCE = "sensor";
    private static final String TAG = "HealthPedometer#DefaultPedometer";
    private PedometerStatus pedometerStatus;
    /**
     * Holds a single entry, and the permission callback compares only index 0 with it.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            "android.permission.ACTIVITY_RECOGNITION",
    };

    public void flushStepInfoRecord(StepInfoRecord record) {

    }

    @Override
    public int readStep(long beginTime, long endTime) {
        return 0;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        pedometerStatus = new PedometerStatus();
    }

    @Override
    public int readDailyStep(StepInfoRecord record) {
        // Stays 0 when there is no base event or the newest event predates it, so those cases
        // report zero rather than the stored count.
        int nowStep = 0;

        if (record.baseStep == null) {
            HealthLogger.d(TAG, "baseSensorEvent is empty!");
        } else {
            ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
            // Wait time for the newest sensor event comes from config as text. It defaults to 1000
            // when no ConfigCenter is registered, and a non-numeric config value makes
            // Integer.valueOf throw.
            int timeout = configCenter != null ? Integer.valueOf(configCenter.getConfig("step_acquire_timeout", "1000")) : 1000;
            StepSensorEvent latestEvent = acquireLatestSensorEvent(timeout);
            // When no event arrives within the timeout, the record's previous dailyCount is
            // returned unchanged.
            if (latestEvent == null) {
                return record.dailyCount;
            } else if (latestEvent.receiveTimeMillis < record.baseStep.receiveTimeMillis) {
                HealthLogger.d(TAG, "latestSensorEvent receive time before baseStep receive time");
            } else {
                record.lastStep = latestEvent;
                nowStep = calculateDailyCount(record);
            }
        }

        return nowStep;
    }


    @Override
    protected void collectPedometerInfoForDetection(StepSensorEvent record, boolean abnormal) {
        //记录所有的数据
        PedometerDataDetector.getInstance().startCollectMetaData();
        DetectorMetaData pedometerMetaData = PedometerDataDetector.getInstance().getDetectorMetaData();
        if (pedometerMetaData == null) {
            return;
        }

        // A missing or abnormal event marks the pedometer as not having called back and leaves the
        // previous stepCount as it was.
        if (record != null && !abnormal) {
            pedometerMetaData.pedometerHasCallback = true;
            pedometerMetaData.stepCount = record.count;
        } else {
            pedometerMetaData.pedometerHasCallback = false;
        }
    }

    @Override
    public boolean isSupported(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, support depends only on the declared step-counter feature, not on the
            // parent's check.
            return context.getPackageManager().hasSystemFeature("android.hardware.sensor.stepcounter");
        } else {
            return super.isSupported(context);
        }
    }

    @Override
    public boolean checkPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            return true;
        }
        boolean isGranted = ContextCompat.checkSelfPermission(context, "android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED;
        HealthLogger.d(TAG, "activity_recognition permission" + isGranted);
        // Sets the status code to 100 on grant and 101 on denial. Below Q the method returns early
        // and the status is left untouched.
        pedometerStatus.code = isGranted ? 100 : 101;
        return isGranted;
    }

    @Override
    public void requestPermission(final Activity activity, final RequestPermissionListener requestPermissionListener) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            // Below Q there is no runtime prompt, so the listener hears of a grant at once and the
            // sensor trigger is not registered on this path.
            requestPermissionListener.onPermissionGranted();
            return;
        }

        final PermissionRequestProxy permissionRequestProxy = HealthProxy.get(PermissionRequestProxy.class);
        // With no registered proxy, no prompt is shown and the request counts as denied.
        if (permissionRequestProxy == null) {
            HealthLogger.d(TAG, "PermissionRequestProxy not implement!");
            requestPermissionListener.onPermissionDenied();
            return;
        }

        // The same request code is checked in the callback so that results from other requests are
        // ignored.
        permissionRequestProxy.requestPermissions(activity, REQUIRED_PERMISSIONS,
                1667669, new PermissionRequestProxy.PermissionsResultCallback() {

                    @Override
                    public void onRequestPermissionsResult(int requestCode,
                                                           String[] permissions,
                                                           int[] grantResults) {
                        // A result that fails any of these checks, such as another request code or
                        // empty or mismatched arrays, calls neither listener method.
                        if (
                                1667669 == requestCode
                                        && permissions != null
                                        && grantResults != null
                                        && grantResults.length != 0
                                        && permissions.length != 0
                                        && permissions.length == REQUIRED_PERMISSIONS.length
                                        && REQUIRED_PERMISSIONS[0].equals(permissions[0])
                        ) {

                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                requestPermissionListener.onPermissionGranted();
                                // The sensor trigger is registered only after the listener hears
                                // of a grant on this path.
                                SensorTriggerPoint.get().register();
                            } else {
                                requestPermissionListener.onPermissionDenied();
                                // The rationale flag is only logged, and nothing else depends on
                                // it.
                                boolean isCanRequest = ActivityCompat.
                                        shouldShowRequestPermissionRationale(activity, "android.permission.ACTIVITY_RECOGNITION");
                                HealthLogger.d(TAG, "requestPermission:" + isCanRequest);
                                return;
                            }
                        }

                    }
                });

    }

    @Override
    public PedometerStatus getPedometerStatus(Context context) {
        return pedometerStatus;
    }

    @Override
    public String getDataSource() {
        return "sensor";
    }

}
