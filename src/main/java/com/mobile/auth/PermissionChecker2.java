package com.mobile.auth;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker2 {
    /**
     * @param context 上下文
     * @param permission 权限名，如 android.Manifest.permission.INTERNET
     * @return true 包含指定权限，false 不包含指定权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // Checks against this app's own package name, so it reports only the calling app's grant.
        PackageManager pm = context.getPackageManager();
        return PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission, context.getPackageName());
    }
}
