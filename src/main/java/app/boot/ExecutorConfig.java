/*
 * Mutable holder for one pool's settings: defaults set by the constructor, size, queue and
 * keep-alive fields that the caller fills in, and pushed* fields for dynamically pushed overrides,
 * all public fields without synchronization. toString prints both sets on one line for logging.
 */
package app.boot;

import com.brilevan.treasure.base.service.basic.ScheduleType;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

class ExecutorConfig {
    public ScheduleType taskType;
    public int priority;
    public int coreSize;
    public int maxSize;
    public int keepAlive;
    public TimeUnit timeUnit;
    public BlockingQueue<Runnable> workQueue;
    public ThreadFactory threadFactory;
    public RejectedExecutionHandler rejectHandler;
    public boolean allowCoreTimeout;

    // 下面这里从推送相关的动态配置
    public int pushedCoreSize = -1;
    /**
     * The pushed ints start at -1, except pushedAllowCoreTimeout, which starts at 1.
     */
    public int pushedMaxSize = -1;
    public int pushedPriority = -1;
    public int pushedWorkQueue = -1;
    public int pushedKeepAlive = -1;
    public int pushedAllowCoreTimeout = 1;
    public int pushedRejectHandler = -1;
    public int pushedDowngradeRejectHandler = -1;

    /**
     * The black lists stay null until assigned.
     */
    public List<String> pushedDropBlackList;
    public List<String> pushedDowngradeBlackList;
    public List<String> pushedRejectBlackList;
    public List<String> pushedCustomBlackList;

    /**
     * Sets only taskType, priority, time unit, core timeout, thread factory and reject handler;
     * coreSize, maxSize and keepAlive stay 0 and workQueue stays null until the caller fills them.
     */
    public ExecutorConfig(ScheduleType taskType, int priority, String threadPrefix) {
        this.taskType = taskType;
        this.priority = priority;
        this.timeUnit = TimeUnit.SECONDS;
        this.allowCoreTimeout = true;
        // The factory names threads threadPrefix followed by a counter from 1 and gives each one
        // this priority.
        this.threadFactory = new NamedThreadFactory(taskType, threadPrefix, priority);
        // The default handler logs TaskWrapper names and drops the rejected task.
        this.rejectHandler = new TaskRejectHandler(taskType);
    }

    @Override
    public String toString() {
        // workQueueSize is the queue's element count at call time, not its capacity;
        // pushedCustomBlackList is not printed.
        return "PoolCfg{" +
                "taskType:" + taskType +
                ",priority:" + priority +
                ",coreSize:" + coreSize +
                ",maxSize:" + maxSize +
                ",keepAlive:" + keepAlive +

                ",timeUnit:" + timeUnit +
                ",allowCoreTimeout:" + allowCoreTimeout +
                ",workQueueSize:" + (workQueue == null ? 0 : workQueue.size()) +
                ",factory:" + (threadFactory == null ? "null" : threadFactory.getClass().getName()) +
                ",rejectHandler:" + (rejectHandler == null ? "null" : rejectHandler.getClass().getName()) +

                ",pushed_coreSize:" + pushedCoreSize +
                ",pushed_maxSize:" + pushedMaxSize +
                ",pushed_priority:" + pushedPriority +
                ",pushed_workQueue:" + pushedWorkQueue +
                ",pushed_keepAlive:" + pushedKeepAlive +
                ",pushed_allowCoreTimeout:" + pushedAllowCoreTimeout +
                ",pushed_rejectHandler:" + pushedRejectHandler +
                ",pushed_downgradeRejectHandler:" + pushedDowngradeRejectHandler +

                ",pushed_dropBlackList:" + pushedDropBlackList +
                ",pushed_downgradeBlackList:" + pushedDowngradeBlackList +
                ",pushed_rejectBlackList:" + pushedRejectBlackList +

                '}';
    }
}
