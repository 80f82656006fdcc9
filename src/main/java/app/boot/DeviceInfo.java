/*
 * Device facts gathered on demand: CPU count from sysfs, screen and status bar sizes from
 * resources and the window service, and device identifiers. getCpuCount fills a volatile static
 * lazily, trying the "possible" range file, then "present", then counting cpuN directories, and
 * stores -1 on any throwable so later calls return at once. The OAID is cached in another volatile
 * static, loaded from the "seg_dev_info" store and, if still empty, fetched from an SDK call whose
 * result is written back to that store.
 */
package app.boot;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ut.device.UTDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DeviceInfo {
    public static final int DEVICE_INFO_UNKNOWN = -1;
    public static final int DEVICE_INFO_NO_INIT = -100;

    /**
     * -100 means not yet computed, -1 means the last attempt threw; any other value is the cached
     * count.
     */
    public static volatile int cpuCount = DEVICE_INFO_NO_INIT;

    public static int getCpuCount() {
        if (cpuCount == DEVICE_INFO_UNKNOWN) {
            return cpuCount;
        }
        if (cpuCount == DEVICE_INFO_NO_INIT) {
            // The class lock lets only one thread read sysfs at a time.
            synchronized (DeviceInfo.class) {
                // API 10 and below are taken as single-core without reading sysfs.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    cpuCount = 1;
                    return cpuCount;
                }

                try {
                    int count = readCpuRange("/sys/devices/system/cpu/possible");
                    if (count == DEVICE_INFO_UNKNOWN) {
                        count = readCpuRange("/sys/devices/system/cpu/present");
                    }
                    if (count == DEVICE_INFO_UNKNOWN) {
                        // Last resort: counts entries under the cpu directory that pass
                        // cpuDirFilter.
                        count = countCpuDirs();
                    }
                    cpuCount = count;
                } catch (Throwable e) {
                    cpuCount = DEVICE_INFO_UNKNOWN;
                    return cpuCount;
                }
            }
        }
        return cpuCount;
    }

    private static int readCpuRange(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            // Only the first line is read; for example "0-7" becomes 8.
            return parseCpuRange(reader.readLine());
        } catch (IOException e) {
            // A missing or unreadable file maps to -1 so the caller tries the next source.
            return DEVICE_INFO_UNKNOWN;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    private static int parseCpuRange(String line) {
        if (line == null) {
            return DEVICE_INFO_UNKNOWN;
        }
        // Only ranges starting at 0 pass; a list such as "0-3,5" or a lone "0" gives -1.
        if (!line.matches("0-[\\d]+$")) {
            return DEVICE_INFO_UNKNOWN;
        }
        // Drops the "0-" prefix and adds one, so "0-3" gives 4; digits too large for an int parse
        // to -1, which makes the result 0.
        return NumUtils.parseIntOr(line.substring(2), -1) + 1;
    }

    private static final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String fileName = pathname.getName();
            // Requires "cpu" followed only by digits, so "cpu0" and "cpu12" pass while "cpufreq"
            // and "cpuidle" are rejected.
            if (!TextUtils.isEmpty(fileName) && fileName.startsWith("cpu")) {
                for (int i = 3; i < fileName.length(); i++) {
                    if (!Character.isDigit(fileName.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;

        }
    };

    private static int countCpuDirs() {
        File dir = new File("/sys/devices/system/cpu/");
        File[] files = dir.listFiles(cpuDirFilter);
        return files.length;
    }

    public static int getDensityLevel(float densityDpi) {
        return 3;
    }

    public static int getStatusBarHeight(@NonNull Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name and converts it to pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static int getScreenWidth(Context context) {
        // Stays 0 for a null context or if anything throws; without a window service or default
        // display the fresh metrics keep their zero width.
        int screenWidth = 0;
        if (null == context) {
            return screenWidth;
        }

        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if (null != windowService) {
                Display defaultDisplay = windowService.getDefaultDisplay();
                if (null != defaultDisplay) {
                    defaultDisplay.getMetrics(displayMetrics);
                }
            }
            screenWidth = displayMetrics.widthPixels;
        } catch (Throwable exception) {
        }

        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        int screenHeight = 0;
        if (null == context) {
            return screenHeight;
        }

        // Only a null context returns 0 here; exceptions from the window service or display reach
        // the caller.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowService.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        return screenHeight;
    }

    public static String getUtdid() {
        return UTDevice.getUtdid(AppContext.getInstance().getContext());
    }

    public static String getUtdidAlt() {
        return UTDevice.getUtdid(AppContext.getInstance().getContext());
    }

    private static volatile String cachedOaid;

    public static String getOaid() {
        // While the cache is null or empty, every call reads the store again.
        if (TextUtils.isEmpty(cachedOaid)) {
            cachedOaid = DataStore.getString("seg_dev_info", "oaid");
        }
        return cachedOaid;
    }

    public static String getOaidOrFetch() {
        String oaid = getOaid();
        if (TextUtils.isEmpty(oaid)) {
            // Reached only when both cache and store are empty; a null SDK result leaves the cache
            // empty, so the next call fetches again.
            cachedOaid = fetchOaidFromSdk();
        }
        return cachedOaid;
    }


    private static String fetchOaidFromSdk() {
        try {
            String oaid = com.alibaba.openid.b.a(AppContext.getInstance().getContext());
            // Persisting lets getOaid find the value from the store later without another SDK
            // call.
            DataStore.putString("seg_dev_info", "oaid", oaid);
            AppLog.logDebug("DeviceUtils", "getOaidFromSdk oaid = " + oaid);
            return oaid;
        } catch (Throwable t) {
            AppLog.logError("DeviceUtils", "getOaidFromSdk Exception", t);
            return null;
        }
    }


}
