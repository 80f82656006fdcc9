/*
 * Implements TimeService by reading the time from the TimerManager singleton, while onCreate only
 * logs; ServiceBindTask registers it under TimeService's class name.
 */
package app.boot;

import android.content.Context;

import com.brilevan.treasure.common.services.impl.timer.TimerManager;

/**
 * 系统时间实现类
 */

public class TimeServiceImpl implements TimeService {

    @Override
    public long currentTime() {
        return TimerManager.getInstance().getTime();
    }

    @Override
    public void onCreate(Context application) {
        AppLog.logInfo("TimeServiceImpl", "onCreate");
    }
}
