/*
 * Boot task whose work is a single AccsHelper.connect call on the application; its id is TASK_NAME
 * and its constructor sets setSkipRunCompleted(true).
 */
package app.boot;

import android.app.Application;

import com.brilevan.treasure.base.network.accs.AccsHelper;

public class AccsConnectTask extends BaseBootTask {

    public static final String TASK_NAME = "ka";

    public AccsConnectTask() {
        setSkipRunCompleted(true);
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    protected void runInit(Application application) {
        AccsHelper.connect(application);
    }
}
