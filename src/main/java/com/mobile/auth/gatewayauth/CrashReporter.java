/*
 * Reports a throwable by saving its stack trace as a "java" crash log through the application's
 * CrashManager, passing it to that manager's crash handling, and then writing it to the log. A
 * stack-frame count guards against reporting loops.
 */
package com.mobile.auth.gatewayauth;

import android.app.Application;
import android.util.Log;

import com.mobile.auth.gatewayauth.manager.CrashManager;
import com.mobile.auth.gatewayauth.utils.LogUtils;
import com.mobile.auth.gatewayauth.utils.ReflectionUtils;

import java.util.UUID;

public class CrashReporter {
    public static void report(Throwable th) {
        // Null throwables and throwables whose stack already repeats report are dropped,
        // so reporting cannot loop.
        if (th == null || isRecursiveCrash(th)) {
            return;
        }
        // When no Application is found, only the log write at the end still happens.
        Application application = ReflectionUtils.getApplication();
        if (application != null) {
            CrashManager manager = CrashManager.getInstance(application);
            // One fresh UUID goes to both manager calls, so the saved log and the handled crash
            // share an id.
            String uuid = UUID.randomUUID().toString();
            manager.saveCrashLog(Thread.currentThread().getName(), Log.getStackTraceString(th), uuid, true, "java");
            manager.handleCrash(Thread.currentThread(), th, uuid);
        }
        LogUtils.log(Log.getStackTraceString(th));
    }

    // Treats the throwable as recursive when "report" of this class appears at least 4 times in its stack
    private static final boolean isRecursiveCrash(Throwable th) {
        try {
            int i = 0;
            for (StackTraceElement stackTraceElement : th.getStackTrace()) {
                if (stackTraceElement.getClassName().equals(CrashReporter.class.getName()) && stackTraceElement.getMethodName().equals("report")) {
                    i++;
                }
            }
            // A stack with three report frames still returns false; the fourth makes it true.
            if (i >= 4) {
                return true;
            }
            return false;
        } catch (Throwable th2) {
            // If reading the stack throws, that failure is reported and the original throwable is
            // treated as not recursive.
            try {
                report(th2);
                return false;
            } catch (Throwable th3) {
                report(th3);
                return false;
            }
        }
    }
}
