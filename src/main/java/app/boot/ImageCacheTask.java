/*
 * Boot task whose runInit calls CrashReporter.setUserNick2 and does not use the application it
 * receives.
 */
package app.boot;

import android.app.Application;

public class ImageCacheTask extends BaseBootTask {

    public static final String TASK_NAME = "kv";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        CrashReporter.setUserNick2();
    }
}
