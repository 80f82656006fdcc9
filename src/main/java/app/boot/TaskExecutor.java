/*
 * Thread pool that wraps each submitted runnable in a TaskWrapper with a name and a
 * ThreadPoolMonitor, tracks the wrappers currently running in an identity set, and owns a lazily
 * created single-thread fallback pool. execute and executeNamed feed ThreadPoolExecutor, and
 * beforeExecute and afterExecute maintain the running set. getRunningTasks hands out snapshots of
 * that set for reporting. executeOnBackground is used by DowngradeRejectHandler when the pool
 * cannot grow further.
 */
package app.boot;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.brilevan.treasure.base.service.basic.ScheduleType;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor extends ThreadPoolExecutor {

    /**
     * Identity-based, so wrappers are tracked by object rather than equals; guarded by
     * synchronizing on the set itself.
     */
    private final Set<Runnable> runningTasks = Collections.newSetFromMap(new IdentityHashMap<Runnable, Boolean>());
    private final MonitorReporter monitor;
    private volatile ThreadPoolExecutor backgroundExecutor;

    private ScheduleType scheduleType;

    public TaskExecutor(ScheduleType scheduleType, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                        boolean allowCoreThreadTimeOut,
                        BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                        RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                workQueue, threadFactory, handler);

        this.scheduleType = scheduleType;
        monitor = AppMonitorImpl.getInstance();

        // Applied after construction; with a keepAliveTime of 0, ThreadPoolExecutor rejects
        // enabling it with IllegalArgumentException.
        super.allowCoreThreadTimeOut(allowCoreThreadTimeOut);
    }

    /**
     * 注意：直接调用 execute时候, 没有名字, 统一使用空名字的 TaskWrapper
     *
     * @param command 任务runnable
     */
    @Override
    public final void execute(Runnable command) {
        // Final, so every path that ends in execute, including submit, gets a TaskWrapper; a
        // runnable that is already wrapped is wrapped again.
        executeNamed("", command);
    }

    /**
     * @param name 指定的名字
     * @param task 任务runnable
     */
    public final void executeNamed(String name, Runnable task) {
        // The start time is captured on submission, before the task waits in the queue.
        ThreadPoolMonitor monitor = new ThreadPoolMonitor(SystemClock.elapsedRealtime(), scheduleType, false, this.monitor);

        super.execute(new TaskWrapper(name, task, monitor));
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        synchronized (runningTasks) {
            // r is the TaskWrapper from executeNamed, which lets reports read task names.
            runningTasks.add(r);
        }
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        synchronized (runningTasks) {
            runningTasks.remove(r);
        }
        super.afterExecute(r, t);
    }

    /**
     * Returns a fresh copy taken under the lock, so callers can iterate it without holding the
     * lock.
     */
    Set<Runnable> getRunningTasks() {
        Set<Runnable> result = Collections.newSetFromMap(new IdentityHashMap<Runnable, Boolean>());
        synchronized (runningTasks) {
            result.addAll(runningTasks);
        }
        return result;
    }

    void executeOnBackground(final Runnable runnable) {
        // Double-checked creation on the volatile field gives one background pool per executor.
        if (backgroundExecutor == null) {
            synchronized (this) {
                if (backgroundExecutor == null) {
                    // One thread with an unbounded queue, so downgraded tasks run one at a time in
                    // submission order; the thread ends after 5 idle seconds because core timeout
                    // is on.
                    backgroundExecutor = new ThreadPoolExecutor(1, 1, 5L,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(@NonNull Runnable r) {
                                    return new Thread(r, "BK_" + scheduleType.name());
                                }
                            });
                    backgroundExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }
        backgroundExecutor.execute(runnable);
    }
}
