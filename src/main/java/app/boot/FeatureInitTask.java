/*
 * Boot task whose runInit hands the application to AppUpdateHelper.checkAppUpdate, with TASK_NAME
 * as both its name and id.
 */
package app.boot;

import android.app.Application;

public class FeatureInitTask extends BaseBootTask {

    public static final String TASK_NAME = "kd";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        AppUpdateHelper.checkAppUpdate(application);
    }
}
