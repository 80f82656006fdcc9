/*
 * Boot task that passes the application to CrashReporter.initCrashReporter and sets
 * shouldRunImmediately(true) in its constructor.
 */
package app.boot;

import android.app.Application;

public class ServiceRegisterTask extends BaseBootTask {

    public static final String TASK_NAME = "kq";

    public ServiceRegisterTask() {
        shouldRunImmediately(true);
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        CrashReporter.initCrashReporter(application);
    }
}
