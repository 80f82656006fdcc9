/*
 * Boot task that calls AppInitializer.repair with two null arguments; the application handed to
 * runInit is not forwarded.
 */
package app.boot;

import android.app.Application;

public class AppInitFallbackTask extends BaseBootTask {

    public static final String TASK_NAME = "ky";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        AppInitializer.repair(null, null);
    }
}
