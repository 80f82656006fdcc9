/*
 * Boot task that runs AppInitializer.check with no arguments, so the application passed to runInit
 * goes unused.
 */
package app.boot;

import android.app.Application;

public class AppInitCheckTask extends BaseBootTask {

    public static final String TASK_NAME = "kw";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        AppInitializer.check();
    }
}
