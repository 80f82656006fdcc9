/*
 * Boot task that passes the application to PushManager.init when executed, with TASK_NAME serving
 * as its id.
 */
package app.boot;

import android.app.Application;

import com.brilevan.treasure.base.push.PushManager;

/**
 * 推送初始化。
 */

public class PushTask extends BaseBootTask {

    public static final String TASK_NAME = "kj";

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    public void runInit(Application application) {
        PushManager.init(application);
    }
}
