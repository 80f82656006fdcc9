/*
 * Static helpers for an Android app: checking whether the running process is the app's main
 * process, comparing dotted version strings, joining and hashing strings, URL encoding and
 * decoding, and building query strings. The only shared state is the pair of cached process names
 * used by isMainProcess; every other method works only on its arguments.
 */
package app.boot;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Common utility helpers.
 */
public class AppUtils2 {
    /**
     * Default process name from the package's ApplicationInfo. Empty means it has not been looked
     * up yet; because it is static, once filled it is reused by every later call.
     */
    private static String cachedProcessName = "";
    /**
     * Name of the process this code runs in, found by pid and cached the same way as
     * cachedProcessName.
     */
    private static String cachedCurrentProcessName = "";

    /**
     * Returns true when there is no context, when either name cannot be resolved, or when any
     * lookup throws, so unknown cases count as the main process. Otherwise the two names are
     * compared ignoring case.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return true;
        }
        boolean result = true;
        try {
            if (TextUtils.isEmpty(cachedProcessName)) {
                String packageName = context.getPackageName();
                cachedProcessName = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.processName;
            }
            if (TextUtils.isEmpty(cachedCurrentProcessName)) {
                cachedCurrentProcessName = findProcessName(context, android.os.Process.myPid());
            }
            if (!TextUtils.isEmpty(cachedProcessName) && !TextUtils.isEmpty(cachedCurrentProcessName)) {
                result = cachedProcessName.equalsIgnoreCase(cachedCurrentProcessName);
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Scans the running app processes for an entry whose pid matches and returns its name. Returns
     * null if the ActivityManager service is unavailable or no entry matches.
     */
    private static String findProcessName(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        String processName = null;
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            try {
                if (processInfo.pid == pid) {
                    processName = processInfo.processName;
                }
            } catch (Exception ignored) {
            }
        }
        return processName;
    }

    /**
     * A missing current version is never newer, and a missing old version makes any non-empty
     * current version newer.
     */
    public static boolean isVersionNewer(String currentVersion, String oldVersion) {
        if (TextUtils.isEmpty(currentVersion)) {
            return false;
        }
        return TextUtils.isEmpty(oldVersion) || compareVersions(currentVersion, oldVersion) > 0;
    }

    /**
     * Compares segment by segment, numerically when both segments are all digits and as text
     * otherwise; BigInteger means long digit runs cannot overflow. For example "1.10" vs "1.9"
     * gives 10 > 9, so the result is positive. When all shared segments tie, the whole strings are
     * compared as text, so "1.2" vs "1.2.1" is negative.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
            int c;
            if (pa[i].matches("\\d+") && pb[i].matches("\\d+")) {
                c = new BigInteger(pa[i]).compareTo(new BigInteger(pb[i]));
            } else {
                c = pa[i].compareTo(pb[i]);
            }
            if (c != 0) {
                return c;
            }
        }
        return a.compareTo(b);
    }

    /**
     * Puts "|" between elements, so ["a","b","c"] gives "a|b|c" and an empty list gives an empty
     * string.
     */
    public static String joinWithPipe(List<String> data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            if (i == 0) {
                sb.append(data.get(i));
            } else {
                sb.append("|").append(data.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * Null or empty input leaves encoded null, so checkNotEmpty throws IllegalArgumentException;
     * callers must pass text.
     */
    public static String urlEncode(String str) {
        String encoded = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                encoded = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        Preconditions.checkNotEmpty(encoded);
        return encoded;
    }

    /**
     * Returns null for null or empty input.
     */
    public static String urlDecode(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return URLDecoder.decode(str, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return null;
    }

    /**
     * Polynomial hash with multiplier 31 kept in a long. For example "ab" gives 31*97+98 = 3105.
     * Masking with Long.MAX_VALUE clears the sign bit, so the result is never negative.
     */
    public static long stringHash64(String input) {
        if (TextUtils.isEmpty(input)) {
            return 0L;
        }
        int len = input.length();
        char[] chars = input.toCharArray();
        long h = 0;
        for (int i = 0; i < len; i++) {
            h = 31 * h + chars[i];
        }
        return h & Long.MAX_VALUE;
    }

    /**
     * Accepts null and drops any IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Entries with a null key are skipped and a null value is written as empty, so {"k": null}
     * gives "k=". In values "+" becomes "%20", so {"q": "a b"} gives "q=a%20b"; keys keep
     * URLEncoder's "+".
     */
    public static String buildQueryString(Map<String, String> map, String charset) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(64);
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey() != null) {
                    sb.append(URLEncoder.encode(entry.getKey(), charset));
                    sb.append("=");
                    String value = entry.getValue() != null ? entry.getValue() : "";
                    sb.append(URLEncoder.encode(value, charset).replace("+", "%20"));
                    sb.append("&");
                }
            }
            // Removes the "&" left after the last pair.
            sb.deleteCharAt(sb.length() - 1);
        } catch (UnsupportedEncodingException e) {
        }
        return sb.toString();
    }
}
