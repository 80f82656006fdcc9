/*
 * Scheduled pool that wraps each scheduled runnable in a TaskWrapper carrying a name and a
 * ThreadPoolMonitor tied to this pool's task type and the shared AppMonitorImpl reporter; schedule
 * funnels into scheduleNamed with an empty name.
 */
package app.boot;

import android.os.SystemClock;

import com.brilevan.treasure.base.service.basic.ScheduleType;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

class ScheduledExecutor extends ScheduledThreadPoolExecutor {
    private ScheduleType taskType;
    private final MonitorReporter monitor;

    public ScheduledExecutor(ScheduleType taskType, int corePoolSize, ThreadFactory threadFactory,
                             RejectedExecutionHandler handler) {
        super(corePoolSize, threadFactory, handler);
        this.taskType = taskType;
        monitor = AppMonitorImpl.getInstance();
    }

    /**
     * 注意：直接调用 schedule时候, 没有名字, 统一使用空名字的 TaskWrapper
     *
     * @param command 任务
     * @param delay 时长
     * @param unit 单位
     */
    @Override
    public ScheduledFuture<?> schedule(final Runnable command,
                                       final long delay,
                                       final TimeUnit unit) {
        // ScheduledThreadPoolExecutor.execute and submit call schedule with zero delay, so they
        // are wrapped here as well.
        return scheduleNamed("", command, delay, unit);
    }

    /**
     * @param name 指定的名字
     * @param command 指定的任务
     * @param delay 时长
     * @param unit 单位
     */
    public ScheduledFuture<?> scheduleNamed(String name, final Runnable command,
                                            final long delay,
                                            final TimeUnit unit) {
        // The start time is taken when the task is scheduled, before the delay elapses; the flag
        // is true here, where TaskExecutor passes false.
        ThreadPoolMonitor poolMonitor = new ThreadPoolMonitor(SystemClock.elapsedRealtime(), taskType, true, monitor);

        return super.schedule(new TaskWrapper(name, command, poolMonitor), delay, unit);
    }
}
