/*
 * Finds the current process name by matching this pid against the activity manager's running
 * processes, keeps it in a static field, and compares it with AppInfo2's main process name.
 */
package app.boot;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public final class ProcessUtils {

    private static String processName = null;

    public static String getProcessName(Context context) {
        try {
            // Checked again under the class lock so only one thread scans the process list.
            if (TextUtils.isEmpty(processName)) {
                synchronized (ProcessUtils.class) {
                    if (TextUtils.isEmpty(processName)) {
                        int pid = android.os.Process.myPid();
                        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> list = null;
                        if (activityManager != null) {
                            list = activityManager.getRunningAppProcesses();
                        }
                        // A null list or no matching pid leaves the name unset, so a later call
                        // scans again.
                        if (list != null) {
                            for (ActivityManager.RunningAppProcessInfo appProcess : list) {
                                if (appProcess.pid == pid) {
                                    processName = appProcess.processName;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any throwable stores an empty string, which the emptiness check treats as unset, so
            // the lookup repeats on the next call.
            processName = "";
        }
        return processName;
    }


    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        // A null or empty name never equals the constant, so a failed lookup reads as not the main
        // process.
        return TextUtils.equals(processName, AppInfo2.MAIN_PROCESS_NAME);
    }
}
