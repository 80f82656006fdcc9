/*
 * Boot task whose runInit passes the application to SecurityInitializer.init; it keeps the default
 * run flags of BaseBootTask.
 */
package app.boot;

import android.app.Application;

public class SecurityInitTask extends BaseBootTask {

    public static final String TASK_NAME = "kh";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        SecurityInitializer.init(application);
    }
}
