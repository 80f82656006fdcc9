/*
 * Stores and reads per-key permission flags in local storage under the key followed by
 * "_permission". Writes are dropped while DeviceStateManager reports background or screen off, so
 * the stored value keeps its last result written in the foreground with the screen on. Reads
 * default to false when nothing was stored.
 */
package com.alibaba.health.pedometer.core.permission;

import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.LocalStorageManager;

/**
 * 权限管理类
 */
public class PermissionManager {

    public static void updatePermissionState(String permissionKey, boolean state) {
        if (DeviceStateManager.get().isBackground() || DeviceStateManager.get().isScreenOff()) {
            HealthLogger.d("HealthPedometer#PermissionManager", "disable update on background");
            return;
        }

        HealthLogger.d("HealthPedometer#PermissionManager", "update permission state:" + permissionKey + ",state:" + state);
        LocalStorageManager.putBoolean(permissionKey + "_permission", state);
    }

    public static boolean checkPermission(String permissionKey) {
        boolean state = LocalStorageManager.getBoolean(permissionKey + "_permission", false);
        HealthLogger.d("HealthPedometer#PermissionManager", "checkPermission permission state:" + permissionKey + ",state:" + state);
        return state;
    }

}
