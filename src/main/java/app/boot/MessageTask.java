/*
 * Boot task that passes the application to UtTracker.initUt and sets shouldRunImmediately(true) in
 * its constructor.
 */
package app.boot;

import android.app.Application;

public class MessageTask extends BaseBootTask {

    public static final String TASK_NAME = "kt";

    public MessageTask() {
        shouldRunImmediately(true);
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        UtTracker.initUt(application);
    }
}
