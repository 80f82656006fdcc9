/*
 * Boot task that runs AccsHelper.refresh on the application; it has no constructor, so it leaves
 * the inherited run flags at their defaults.
 */
package app.boot;

import android.app.Application;

import com.brilevan.treasure.base.network.accs.AccsHelper;

public class AccsRefreshTask extends BaseBootTask {

    public static final String TASK_NAME = "kx";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        AccsHelper.refresh(application);
    }
}
