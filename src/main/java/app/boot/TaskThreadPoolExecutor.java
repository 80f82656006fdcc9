/*
 * Marks a TaskExecutor as eligible for DowngradeRejectHandler's pool enlargement and background
 * downgrade; that handler checks for this type and throws RejectedExecutionException for any other
 * pool.
 */
package app.boot;

import com.brilevan.treasure.base.service.basic.ScheduleType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

class TaskThreadPoolExecutor extends TaskExecutor {
    public TaskThreadPoolExecutor(ScheduleType scheduleType, int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                  TimeUnit unit, boolean allowCoreThreadTimeOut, BlockingQueue<Runnable> workQueue,
                                  ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        // Passes every argument through unchanged, so its behaviour is that of TaskExecutor.
        super(scheduleType, corePoolSize, maximumPoolSize, keepAliveTime, unit, allowCoreThreadTimeOut, workQueue, threadFactory, handler);
    }
}
