/*
 * Boot task whose runInit passes the application to ApmFacade.init3 and does nothing else.
 */
package app.boot;

import android.app.Application;

public class ServiceInitTask extends BaseBootTask {

    public static final String TASK_NAME = "kc";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        ApmFacade.init3(application);
    }
}
