/*
 * Boot task that initializes login support in two steps, LoginFacade.init with the application
 * followed by LoginHelper.init, in that fixed order.
 */
package app.boot;

import android.app.Application;

import com.brilevan.treasure.base.login.LoginFacade;
import com.brilevan.treasure.common.login.LoginHelper;

public class LoginTask extends BaseBootTask {

    public static final String TASK_NAME = "kg";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        LoginFacade.init(application);
        LoginHelper.init();
    }
}
