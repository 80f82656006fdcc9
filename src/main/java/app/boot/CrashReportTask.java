/*
 * Boot task whose runInit calls SafeModeFacade.release, taking nothing from the application it is
 * given.
 */
package app.boot;

import android.app.Application;

public class CrashReportTask extends BaseBootTask {

    public static final String TASK_NAME = "kl";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        SafeModeFacade.release();
    }
}
