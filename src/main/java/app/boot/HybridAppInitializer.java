package app.boot;

import android.app.Application;

import com.brilevan.treasure.devkit.DkeJsPlugin;
import com.brilevan.treasure.pedometer.PedometerJsPlugin;

/**
 * Hybrid (web) app setup run once during WindVane initialization, after the SDK and its package
 * app config are set up.
 */
public class HybridAppInitializer {

    private static final HybridAppInitializer INSTANCE = new HybridAppInitializer();

    private Application application;

    public static HybridAppInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call takes effect.
     */
    public synchronized void init(Application application) {
        if (this.application != null) {
            return;
        }
        this.application = application;
        DkeJsPlugin.register();
        PedometerJsPlugin.register();
        AppLog.logInfo("HybridAppInitializer", "init: application = " + application);
    }
}
