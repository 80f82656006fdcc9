package app.boot;

import android.app.Application;

import com.tmall.wireless.disguiser.TMDisguiser;

/**
 * Records each launch of the app: the launch count and the time of the first launch, in the
 * "seg_app" segment, and in debug builds installs the network-mock kit. check() tells whether this
 * process's launch was recorded; repair records it when it was not.
 */
public class AppInitializer {

    private static final String SEGMENT = "seg_app";
    private static volatile boolean initialized;

    public static synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        if (DataStore.getLong(SEGMENT, "first_launch_time", 0L) == 0L) {
            DataStore.putLong(SEGMENT, "first_launch_time", System.currentTimeMillis());
        }
        DataStore.putInt(SEGMENT, "launch_count", DataStore.getInt(SEGMENT, "launch_count", 0) + 1);
        // The network-mock kit hooks the request chain in debug builds, as its entry screen does.
        if (AppContext.getInstance().isDebug()) {
            TMDisguiser.init(application);
        }
        initialized = true;
        AppLog.logInfo("AppInitializer", "init: launch " + DataStore.getInt(SEGMENT, "launch_count", 0));
    }

    public static boolean check() {
        AppLog.logInfo("AppInitializer", "check: initialized = " + initialized);
        return initialized;
    }

    /**
     * Records the launch if init has not run in this process. The arguments are not used.
     */
    public static void repair(Object reason, Object extra) {
        if (!check()) {
            init(AppContext.getInstance().getApplication());
        }
    }
}
