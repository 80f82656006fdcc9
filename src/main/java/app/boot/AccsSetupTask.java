/*
 * Boot task that calls AccsHelper.setup on the application when the scheduler executes it, using
 * TASK_NAME as its task id.
 */
package app.boot;

import android.app.Application;

import com.brilevan.treasure.base.network.accs.AccsHelper;

/**
 *  AccsSetupTask
 */

public class AccsSetupTask extends BaseBootTask {

    public static final String TASK_NAME = "kb";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        AccsHelper.setup(application);
    }
}
