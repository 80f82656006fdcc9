/*
 * Default handler set by ExecutorConfig: a rejected task is lost, and the debug log names it by
 * its wrapper name.
 */
package app.boot;

import android.text.TextUtils;

import com.brilevan.treasure.base.service.basic.ScheduleType;

import java.util.concurrent.ThreadPoolExecutor;

class TaskRejectHandler extends ExecutorRejectHandler {
    private ScheduleType scheduleType;

    public TaskRejectHandler(ScheduleType scheduleType) {
        super();

        this.scheduleType = scheduleType;
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        // 不交给父类处理：被拒绝的任务只记录日志后丢弃
        if(runnable != null && runnable instanceof TaskWrapper) {
            String name = ((TaskWrapper)runnable).getName();
            // When the name is empty, the wrapper's own class name is logged, since runnable is
            // the wrapper; runnables that are not wrappers leave no log.
            AppLog.logDebug("TaskScheduleService", "Reject runnable " + (TextUtils.isEmpty(name) ? runnable.getClass().getName() : name));
        }
    }
}
