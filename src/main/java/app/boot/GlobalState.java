/*
 * Holds process-wide mutable state as public static fields: device info, mode flags, and
 * timestamps where -1 means not yet set. It also holds a shared OnceFlagMap. Only initialized is
 * volatile; the other fields have no synchronisation.
 */
package app.boot;

import java.util.HashMap;

public class GlobalState {
    public static String speedMode = "";
    public static String deviceModel = "unknown";
    public static String osVersion = "unknown";
    public static boolean apmEnabled = true;
    public static long launchTime = -1;
    public static long resumeTime = -1;
    public static long pauseTime = -1;
    public static int deviceLevel = 0;
    public static long firstScreenTime = -1;
    public static boolean debugMode = false;
    public static boolean sampled = false;
    public static volatile boolean initialized = false;
    public static boolean firstLaunch = false;
    public static String lastStateFlag = "false";
    public static long firstPageStart = -1;
    public static long pageStartTime = -1;

    public static String foregroundState = "background";

    /**
     * 记录每个key是否仅被标记过一次
     */
    public static class OnceFlagMap {
        HashMap<String, Boolean> flags = new HashMap<>();

        /**
         * True for a key that was never marked or was marked exactly once, and false after two or
         * more marks. For example, marking "a" twice makes isFirst("a") false. The backing HashMap
         * is not synchronised.
         */
        public boolean isFirst(String s) {
            Boolean val = flags.get(s);
            if (val == null) return true;
            return val;
        }

        public void mark(String s) {
            if (flags.get(s) == null) {
                flags.put(s, true);
            } else {
                flags.put(s, false);
            }
        }
    }

    public static OnceFlagMap onceFlags = new OnceFlagMap();
}
