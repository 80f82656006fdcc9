/*
 * Boot task whose runInit calls TLogInitializer.initTLog with the application; the other
 * TLogInitializer steps run in StatisticsInitTask.
 */
package app.boot;

import android.app.Application;

public class StatisticsTask extends BaseBootTask {

    public static final String TASK_NAME = "km";


    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        TLogInitializer.initTLog(application);
    }
}
