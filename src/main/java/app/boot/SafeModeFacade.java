package app.boot;

import android.app.Application;

/**
 * Guards against a start that crashes again and again: init counts a start that has not yet
 * proved stable, release (a while after the start) clears the count. After three unstable starts
 * in a row the start is logged as a safe-mode start.
 */
public class SafeModeFacade {

    private static final String SEGMENT = "seg_app";
    private static final String KEY = "unstable_starts";
    private static final int SAFE_MODE_STARTS = 3;

    public static void init(Application application) {
        int unstable = DataStore.getInt(SEGMENT, KEY, 0) + 1;
        DataStore.putInt(SEGMENT, KEY, unstable);
        if (unstable >= SAFE_MODE_STARTS) {
            AppLog.logWarn("SafeModeFacade", "init: " + unstable + " unstable starts in a row, safe mode");
        }
    }

    public static void release() {
        DataStore.putInt(SEGMENT, KEY, 0);
        AppLog.logInfo("SafeModeFacade", "release: start is stable");
    }
}
