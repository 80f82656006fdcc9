/*
 * Boot task whose runInit passes the application to UploaderInit.initUploaderSdk, with TASK_NAME
 * as its id.
 */
package app.boot;

import android.app.Application;

public class UpdateTask extends BaseBootTask {

    public static final String TASK_NAME = "ko";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        UploaderInit.initUploaderSdk(application);
    }
}
