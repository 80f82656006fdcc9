/*
 * Boot task that calls PedometerManager.init with no arguments, leaving the application passed to
 * runInit unused.
 */
package app.boot;

import android.app.Application;

import com.brilevan.treasure.pedometer.PedometerManager;

/**
 * 计步器服务初始化。
 */

public class PedometerTask extends BaseBootTask {

    public static final String TASK_NAME = "ki";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        PedometerManager.init();
    }
}
