/*
 * Boot task that passes the application to AppInitializer.init and, through
 * setSkipRunCompleted(true), shares the constructor setting of the two connection tasks.
 */
package app.boot;

import android.app.Application;

/**
 * 初始化任务。
 */

public class AppInitTask extends BaseBootTask {

    public static final String TASK_NAME = "jz";

    public AppInitTask() {
        setSkipRunCompleted(true);
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        AppInitializer.init(application);
    }
}
