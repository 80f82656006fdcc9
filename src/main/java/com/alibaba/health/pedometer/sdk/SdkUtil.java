/*
 * Decides whether step reads may proceed. The activity recognition permission is checked only when
 * a config flag enables it; otherwise every caller is allowed. When checked, versions below Q
 * pass, a missing Environment proxy fails, and otherwise the runtime permission state decides.
 */
package com.alibaba.health.pedometer.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.alibaba.health.pedometer.core.datasource.sensor.core.ConfigService;
import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;

public class SdkUtil {

    public static boolean isPermissionGranted() {
        // The flag defaults to false, so without config the check is skipped and true is returned.
        if (!ConfigService.getBoolean("step_sdk_check_sensor_permission", false)) {
            return true;
        }
        return checkActivityRecognitionPermission();
    }

    /**
     * 是否有ACTIVITY_RECOGNITION权限
     */
    private static boolean checkActivityRecognitionPermission() {
        // ACTIVITY_RECOGNITION is a runtime permission only from API level Q, so earlier versions
        // are treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        Environment environment = HealthProxy.get(Environment.class);
        // Without an Environment proxy there is no Context to check against, so the read is
        // refused.
        if (environment == null) {
            return false;
        }
        Context context = environment.getContext();

        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
        HealthLogger.d("HealthPedometer#SDKUtil", "activity_recognition permission" + hasPermission);
        return hasPermission;
    }
}
