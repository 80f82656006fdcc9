/*
 * Boot task that initializes the ConfigCenter2 singleton with init2 and then registers a listener
 * on it for the single key dt_home_config.
 */
package app.boot;

import android.app.Application;

public class HomeConfigTask extends BaseBootTask {

    public static final String TASK_NAME = "ke";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        ConfigCenter2.getInstance().init2(application);
        ConfigCenter2.getInstance().registerConfigListener(new String[]{"dt_home_config"});
    }
}
