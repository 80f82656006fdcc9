/*
 * Estimates the device's boot time from the wall clock minus uptime. That estimate is used to
 * judge whether a reboot happened today or within a time window. The file also checks whether a
 * package is installed.
 */
package com.alibaba.health.pedometer.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

public class DeviceUtils {

    /**
     * True when the estimated boot time falls on today's local calendar day.
     */
    public static boolean hasShutDown() {
        long lastBootTime = getLastBootTime();
        return TimeHelper.isSameDay(lastBootTime, System.currentTimeMillis());
    }

    /**
     * True only when boot time lies inside [zeroTime, lastTimestamp], with both ends inclusive. An
     * empty window, where the two ends are equal, returns false.
     */
    public static boolean hasShutDown(long zeroTime, long lastTimestamp) {
        long lastBootTime = getLastBootTime();
        if (zeroTime == lastTimestamp) return false;
        if (zeroTime <= lastBootTime && lastBootTime <= lastTimestamp) return true;
        return false;
    }

    /**
     * The result shifts if the wall clock is changed after boot.
     */
    public static long getLastBootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public static boolean checkAppInstalled(Context context, String pkgName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            return packageInfo != null;
        } catch (Throwable e) {
            // Any failure, including NameNotFoundException for an absent package, yields false.
            return false;
        }
    }

}
