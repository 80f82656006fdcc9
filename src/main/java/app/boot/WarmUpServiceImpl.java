package app.boot;

import android.content.Context;

import com.brilevan.treasure.base.service.ServiceContext;
import com.brilevan.treasure.base.service.basic.TaskScheduler;

/**
 * Warms up, once, the services the web container leans on after start: it looks them up so that
 * any that are created lazily exist before the first page needs them.
 */
public class WarmUpServiceImpl implements WarmUpService {

    private volatile boolean warmedUp;

    @Override
    public synchronized void warmUp() {
        if (warmedUp) {
            return;
        }
        TaskScheduler scheduler = ServiceContext.getInstance().getService(TaskScheduler.class);
        TimeService timeService = ServiceContext.getInstance().getService(TimeService.class);
        AppLog.logInfo("WarmUpServiceImpl", "warmUp: scheduler = " + scheduler + ", timeService = " + timeService);
        warmedUp = true;
    }

    @Override
    public void onCreate(Context application) {
        AppLog.logInfo("WarmUpServiceImpl", "onCreate");
    }
}
