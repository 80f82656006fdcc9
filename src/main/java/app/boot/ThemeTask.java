/*
 * Boot task whose runInit passes the application to WindVaneFacade.init4 and nothing else.
 */
package app.boot;

import android.app.Application;

public class ThemeTask extends BaseBootTask {

    public static final String TASK_NAME = "kp";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        WindVaneFacade.init4(application);
    }
}
