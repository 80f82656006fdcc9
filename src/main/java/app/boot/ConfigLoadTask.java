package app.boot;

import android.app.Application;

/**
 * Boot task whose runInit calls DeviceInfo.getOaidOrFetch and discards its result; the application
 * argument is unused.
 */
public class ConfigLoadTask extends BaseBootTask {

    public static final String TASK_NAME = "kf";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        DeviceInfo.getOaidOrFetch();
    }
}
