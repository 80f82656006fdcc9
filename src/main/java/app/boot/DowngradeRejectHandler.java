/*
 * Reacts to a full task pool by raising its maximum size in steps of half the original size, up to
 * three steps, and, once all three are used, by running the unwrapped task on the pool's
 * single-thread background executor. rejectedExecution picks and applies the step under this
 * handler's lock, then resubmits the task. An enlargement starts a WatchDogTask that every 5
 * seconds, under the same lock, lowers the maximum by one step when the active count fits. The two
 * share enlargeLevel, lastEnlargeTime and watchDogRunning. Steps, downgrades and recoveries are
 * reported as AppMonitor counters through UploadLogTask, posted on the TaskScheduler service.
 */
package app.boot;

import android.os.SystemClock;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.brilevan.treasure.base.service.ServiceContext;
import com.brilevan.treasure.base.service.basic.ScheduleType;
import com.brilevan.treasure.base.service.basic.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

class DowngradeRejectHandler implements RejectedExecutionHandler {
    private ScheduleType taskType;
    private final String counterPrefix;
    private final int originPoolSize;
    private final int level1Size;
    private final int level2Size;
    private final int level3Size;
    /**
     * True while a WatchDogTask chain is pending, so startWatchDog schedules at most one chain;
     * the watchdog clears it when the level reaches 0.
     */
    private volatile boolean watchDogRunning;

    /**
     * Last level applied, 1 to 3, written by rejectedExecution under this handler's lock and
     * lowered by one on each watchdog recovery step.
     */
    private int enlargeLevel;
    /**
     * elapsedRealtime of the last enlargement; the watchdog measures its 5-minute can-not-recover
     * interval from it and moves it forward after each such report.
     */
    private volatile long lastEnlargeTime;
    /**
     * Counts downgrades seen in the main process so that only the first 50 are reported.
     */
    private final AtomicInteger downgradeCount = new AtomicInteger(0);

    public DowngradeRejectHandler(ScheduleType scheduleType, int originPoolSize) {
        this.taskType = scheduleType;
        this.counterPrefix = "concurrency_limit_tasks_" + this.taskType;
        this.originPoolSize = originPoolSize;
        // Each level adds originPoolSize / 2 with integer division: origin 4 gives 6, 8 and 10;
        // origin 1 gives 1, 1 and 1, so a full pool of that size goes straight to downgrade.
        this.level1Size = originPoolSize + originPoolSize / 2;
        this.level2Size = level1Size + originPoolSize / 2;
        this.level3Size = level2Size + originPoolSize / 2;
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        boolean downgrade = false;
        boolean enlarge = false;
        int enlargeLevel = 0;
        if (!executor.isShutdown() && executor instanceof TaskThreadPoolExecutor) {
            // The lock makes reading the active and maximum counts and resizing one step, so
            // concurrent rejections and the watchdog don't each act on the same stale reading.
            synchronized (this) {
                int currentActiveThreadCount = executor.getActiveCount();
                int currentMaximumPoolSize = executor.getMaximumPoolSize();
                int newMaximumPoolSize = 0;
                // Only a pool whose active threads fill its maximum is changed; otherwise every
                // flag stays false and the task is just resubmitted below. With origin 4, a full
                // pool at max 6 moves to level 2 and max 8, and a full pool at max 10 is
                // downgraded with level 4.
                if (currentActiveThreadCount >= currentMaximumPoolSize) {
                    if (currentMaximumPoolSize < originPoolSize) {
                        newMaximumPoolSize = originPoolSize;
                        enlarge = true;
                    }
                    else if (currentMaximumPoolSize < level1Size) {
                        newMaximumPoolSize = level1Size;
                        enlarge = true;
                        enlargeLevel = 1;
                    } else if (currentMaximumPoolSize < level2Size) {
                        newMaximumPoolSize = level2Size;
                        enlarge = true;
                        enlargeLevel = 2;
                    } else if (currentMaximumPoolSize < level3Size) {
                        newMaximumPoolSize = level3Size;
                        enlarge = true;
                        enlargeLevel = 3;
                    } else {
                        downgrade = true;
                        enlargeLevel = 4;
                    }
                }

                // Only levels 1 to 3 resize the pool; the below-origin branch leaves the local
                // level at 0, so it lands in the else and nothing changes.
                if (enlarge && enlargeLevel > 0 && enlargeLevel <= 3) { // 更改配置
                    AppLog.logInfo("DynamicEnlargeHandler", taskType + " enlargeLevel = " + enlargeLevel + ", origin maxPoolSize = " + currentMaximumPoolSize + ", new maxPoolSize = " + newMaximumPoolSize + ", ");
                    executor.setMaximumPoolSize(newMaximumPoolSize);
                    this.enlargeLevel = enlargeLevel;
                    this.lastEnlargeTime = SystemClock.elapsedRealtime();
                } else {
                    enlarge = false;
                }
            }
        }

        // Downgrading runs outside the lock, and the task does not go back to this pool.
        if (downgrade) {
            // The cast holds because TaskExecutor.executeNamed wraps what it hands to
            // ThreadPoolExecutor.execute in a TaskWrapper, and downgrade is only set for a
            // TaskThreadPoolExecutor.
            TaskWrapper wrapper = (TaskWrapper) runnable;
            // The inner task runs on the background executor without the wrapper that carries its
            // ThreadPoolMonitor.
            Runnable task = wrapper.getTask();
            String taskName = wrapper.getName();
            ((TaskThreadPoolExecutor) executor).executeOnBackground(task);
            AppLog.logInfo("DynamicEnlargeHandler", "downgrade to single thread pool -- " + taskName);

            // isMainProcess is checked first, so the counter only advances in the main process;
            // getAndIncrement < 50 lets the downgrades counted 0 to 49 through.
            if (ProcessUtils.isMainProcess(AppContext.getInstance().getContext()) && downgradeCount.getAndIncrement() < 50) {
                Map<String, String> extras = new HashMap<>();
                extras.put("enlargeLevel", String.valueOf(enlargeLevel));
                extras.put("taskName", taskName);
                reportEvent("downgrade", false, null, extras);
            }
            return;
        }

        // Same result as the standard abort policy, for a shut-down pool or one that is not a
        // TaskThreadPoolExecutor.
        if (executor.isShutdown() || !(executor instanceof TaskThreadPoolExecutor)) {
            throw new RejectedExecutionException("Task " + runnable + " rejected from " + executor);
        }

        // Resubmission goes through TaskExecutor.execute, so the already wrapped task gets an
        // outer TaskWrapper with an empty name; if the pool is still full this handler is entered
        // again.
        executor.execute(runnable);

        if (enlarge) {
            AppLog.logInfo("DynamicEnlargeHandler", runnable + " -- reExecute into " + taskType);
            // Called on every enlargement; startWatchDog ignores the call while a chain is
            // pending.
            startWatchDog(executor);

            if (ProcessUtils.isMainProcess(AppContext.getInstance().getContext())) {
                Map<String, String> extras = new HashMap<>();
                extras.put("enlargeLevel", String.valueOf(enlargeLevel));
                reportEvent("enlargePoolSize", false, executor, extras);
            }
        }
    }

    private TaskScheduler getTaskScheduler() {
        return ServiceContext.getInstance().getService(TaskScheduler.class);
    }

    private void startWatchDog(ThreadPoolExecutor executor) {
        if (watchDogRunning) {
            return;
        }
        watchDogRunning = true;
        schedule(new WatchDogTask(executor), 5, TimeUnit.SECONDS);
    }

    private void schedule(Runnable command, long delay, TimeUnit unit) {
        getTaskScheduler().scheduleWithDelay(command, delay, unit);
    }

    private void reportEvent(final String name, final boolean includeStackInfo, ThreadPoolExecutor executor, final Map<String, String> extras) {
        // No JSON is built here; UploadLogTask builds it when the scheduler runs the task, which
        // is named taskType_uploadLog and posted with delay 0.
        getTaskScheduler().postDelayedNamed(new UploadLogTask(name, includeStackInfo, executor, extras), taskType + "_uploadLog", 0);
    }

    /**
     * Reschedules itself every 5 seconds until the pool is back at originPoolSize, and each run
     * lowers the maximum by at most one level.
     */
    private class WatchDogTask implements Runnable {
        ThreadPoolExecutor executor;

        WatchDogTask(ThreadPoolExecutor executor) {
            this.executor = executor;
        }

        @Override
        public void run() {
            try {
                int recoverSize;
                boolean canRecover = false;
                int enlargeLevel = 0;
                int remainingLevel = 0;

                int currentMaximumPoolSize;
                int currentActiveCount;
                synchronized (DowngradeRejectHandler.this) {
                    currentActiveCount = executor.getActiveCount();
                    currentMaximumPoolSize = executor.getMaximumPoolSize();

                    // Nothing to undo; the run returns without rescheduling.
                    if (currentMaximumPoolSize <= originPoolSize) {
                        AppLog.logInfo("DynamicEnlargeHandler", taskType + "_WatchDog -- no need to recovery because current maximumPoolSize = " + currentMaximumPoolSize + ", origin maximumPoolSize = " + originPoolSize);
                        return;
                    }

                    // The target is the step below the current maximum: with origin 4, max 10
                    // recovers to 8 at level 3, max 8 to 6 at level 2, and max 6 to 4 at level 1.
                    // A maximum above level3Size also drops to level2Size.
                    if (currentMaximumPoolSize <= level1Size) {
                        recoverSize = originPoolSize;
                        enlargeLevel = 1;
                    } else if (currentMaximumPoolSize <= level2Size) {
                        recoverSize = level1Size;
                        enlargeLevel = 2;
                    } else {
                        recoverSize = level2Size;
                        enlargeLevel = 3;
                    }

                    if (recoverSize >= originPoolSize) {
                        // Shrinking only when fewer threads are active than the target keeps the
                        // new maximum above the current active count.
                        if (currentActiveCount < recoverSize) {
                            executor.setMaximumPoolSize(recoverSize);
                            // The field drops one level; at 0 the chain ends, and the next
                            // enlargement may start a new watchdog.
                            DowngradeRejectHandler.this.enlargeLevel = enlargeLevel - 1;
                            remainingLevel = DowngradeRejectHandler.this.enlargeLevel;
                            canRecover = true;
                            if (remainingLevel <= 0) {
                                watchDogRunning = false;
                            }

                            AppLog.logInfo("DynamicEnlargeHandler", taskType + "_WatchDog -- maximumPoolSize " + currentMaximumPoolSize + "->" + recoverSize + ", current active count = " + currentActiveCount + ", current enlarge level = " + DowngradeRejectHandler.this.enlargeLevel);

                        } else {
                            AppLog.logInfo("DynamicEnlargeHandler", taskType + "_WatchDog -- can not recovery to " + recoverSize + ", current active thread count is " + currentActiveCount);
                        }
                    }
                }
                if (canRecover) {
                    if (ProcessUtils.isMainProcess(AppContext.getInstance().getContext())) {
                        Map<String, String> extras = new HashMap<>();
                        extras.put("enlargeLevel", String.valueOf(enlargeLevel));
                        reportEvent("enlargePoolSize_recovery", false, null, extras);
                    }

                    if (remainingLevel > 0) { // 如果还没到原始配置则持续调度
                        schedule(this, 5, TimeUnit.SECONDS);
                    } else {
                        AppLog.logInfo("DynamicEnlargeHandler", taskType + "_WatchDog -- maximumPoolSize recovery to origin size = "
                                + recoverSize + ", current active count = " + currentActiveCount);
                    }
                }  else {
                    // Reported at most once per 5 minutes: the first failure more than 5 minutes
                    // after the last enlargement reports, then lastEnlargeTime is reset, so the
                    // next report needs another 5 minutes. Unlike the other reports, this one is
                    // not limited to the main process.
                    if (SystemClock.elapsedRealtime() - lastEnlargeTime > TimeUnit.MINUTES.toMillis(5)) {
                        Map<String, String> extras = new HashMap<>();
                        extras.put("enlargeLevel", String.valueOf(enlargeLevel));
                        reportEvent("enlargePoolSize_can_not_recovery", false, executor, extras);
                        AppLog.logInfo("DynamicEnlargeHandler", taskType + "_WatchDog -- can not recovery after 5 minutes, current active count = "
                                + currentActiveCount + ", current enlarge level = " + DowngradeRejectHandler.this.enlargeLevel);
                        lastEnlargeTime = SystemClock.elapsedRealtime();
                    }
                    // Retries every 5 seconds for as long as the active count stays too high.
                    schedule(this, 5, TimeUnit.SECONDS);
                    AppLog.logInfo("DynamicEnlargeHandler", taskType + "_WatchDog -- recovery fail, active count = " + currentActiveCount + ", maximumPoolSize = " + currentMaximumPoolSize);
                }
            } catch (Throwable t) {
                // Any Throwable is logged here instead of escaping into the scheduler; this path
                // does not reschedule.
                AppLog.logError("DynamicEnlargeHandler", taskType + " -- enlarge recovery fail, not crash ", t);
            }
        }

    }

    /**
     * Builds one JSON object from taskType, originPoolSize, an optional running-task summary and
     * the extras, and commits it as one count to the THREAD_POOL / expand_volume AppMonitor
     * counter.
     */
    private class UploadLogTask implements Runnable {
        boolean dumpStack;
        String eventName;
        ThreadPoolExecutor executor;
        Map<String, String> extras;

        UploadLogTask(String eventName, boolean dumpStack, ThreadPoolExecutor executor, Map<String, String> extras) {
            this.eventName = eventName;
            this.dumpStack = dumpStack;
            this.executor = executor;
            this.extras = extras;
        }

        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskType", String.valueOf(taskType));
                jsonObject.put("originPoolSize", String.valueOf(originPoolSize));
                // The summary needs dumpStack and a TaskExecutor, whose getRunningTasks returns a
                // snapshot copy, so iterating it does not race with beforeExecute and
                // afterExecute.
                if (dumpStack && executor != null && executor instanceof TaskExecutor) {
                    Set<Runnable> tasks = ((TaskExecutor) executor).getRunningTasks();
                    if (tasks != null && !tasks.isEmpty()) {
                        List<String> taskNameList = new ArrayList<>();
                        StringBuilder sbRunnable = new StringBuilder();
                        for (Runnable action : tasks) {
                            String taskName = action.getClass().getName();
                            // Running tasks are the TaskWrapper objects passed to super.execute,
                            // so names come from the wrapper; any other runnable falls back to its
                            // class name.
                            if(action instanceof TaskWrapper) {
                                taskName = ((TaskWrapper) action).getName();
                            }
                            taskNameList.add(taskName);
                            // stackTrace lists every name followed by '<', such as A<B<A< for
                            // three running tasks, in the snapshot's iteration order.
                            sbRunnable.append(taskName).append("<");
                        }

                        // Counts each name: [A, B, A] gives A=2, B=1.
                        Map<String, Integer> taskCountMap = new HashMap<>();
                        for (String taskName : taskNameList) {
                            Integer count = taskCountMap.get(taskName);
                            taskCountMap.put(taskName, count == null ? 1 : count + 1);
                        }

                        // 找出正在运行的任务中出现次数最多的任务名
                        int maxCount = 0;
                        String mostTimeConsuming = null;
                        for (Map.Entry<String, Integer> entry : taskCountMap.entrySet()) {
                            int count = entry.getValue();
                            // The strict > keeps the first entry met with the highest count, so
                            // ties are settled by HashMap iteration order; with the counts above
                            // the result is A.
                            if (count > maxCount) {
                                maxCount = count;
                                mostTimeConsuming = entry.getKey();
                            }
                        }
                        jsonObject.put("stackFrame", String.valueOf(taskType) + "\n" + mostTimeConsuming);
                        jsonObject.put("stackTrace", sbRunnable.toString());

                        AppLog.logInfo("DynamicEnlargeHandler", jsonObject.toString());
                    }
                }
                // Extras are added last, so a key equal to taskType, originPoolSize, stackFrame or
                // stackTrace overwrites the value set above.
                if (extras != null && !extras.isEmpty()) {
                    Set<Map.Entry<String, String>> entrySet = extras.entrySet();

                    if (entrySet != null) {
                        for (Map.Entry<String, String> entry : entrySet) {
                            if (entry != null)
                                jsonObject.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                // One commit per event, with value 1 and the JSON as its argument.
                AppMonitor.Counter.commit("THREAD_POOL", "expand_volume", jsonObject.toString(), 1);
            } catch (Throwable t) {
                // Failures while building or committing are logged and swallowed instead of
                // propagating.
                AppLog.logError("DynamicEnlargeHandler", "UploadLogRunnable fail, not crash ", t);
            }
        }
    }
}
