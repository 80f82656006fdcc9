/*
 * Boot task whose work is a single AccsHelper.disconnect call on the application; like the connect
 * task, it sets setSkipRunCompleted(true) in its constructor.
 */
package app.boot;

import android.app.Application;

import com.brilevan.treasure.base.network.accs.AccsHelper;

public class AccsDisconnectTask extends BaseBootTask {

    public static final String TASK_NAME = "ku";

    public AccsDisconnectTask() {
        setSkipRunCompleted(true);
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    protected void runInit(Application application) {
        AccsHelper.disconnect(application);
    }
}
