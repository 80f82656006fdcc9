/*
 * Boot task whose runInit passes the application to SecurityGuardFacade.initSecurityGuard and
 * nothing else.
 */
package app.boot;

import android.app.Application;

public class StorageInitTask extends BaseBootTask {

    public static final String TASK_NAME = "kk";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        SecurityGuardFacade.initSecurityGuard(application);
    }
}
