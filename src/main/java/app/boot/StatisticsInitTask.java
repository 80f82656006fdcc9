/*
 * Boot task that runs three TLogInitializer steps on the application in order: initUploader,
 * initMessageSender, then initMonitor; initTLog itself is called by StatisticsTask.
 */
package app.boot;

import android.app.Application;

public class StatisticsInitTask extends BaseBootTask {

    public static final String TASK_NAME = "kn";


    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        TLogInitializer.initUploader(application);
        TLogInitializer.initMessageSender(application);
        TLogInitializer.initMonitor(application);
    }
}
