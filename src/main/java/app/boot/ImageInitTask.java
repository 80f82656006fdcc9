/*
 * Boot task that passes the application to SafeModeFacade.init, and whose constructor sets
 * shouldRunImmediately(true) as the message and service tasks do.
 */
package app.boot;

import android.app.Application;

/**
 * 安全模式初始化任务。
 */

public class ImageInitTask extends BaseBootTask {

    public static final String TASK_NAME = "kr";

    public ImageInitTask() {
        shouldRunImmediately(true);
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        SafeModeFacade.init(application);
    }
}
