/*
 * Runnable that runs a task between ThreadPoolMonitor start and end marks, reports its timing
 * under a name, and logs failures, rethrowing them only in debuggable builds.
 */
package app.boot;

import android.text.TextUtils;

public class TaskWrapper implements Runnable {
    private final String taskName;
    private final Runnable task;
    private final ThreadPoolMonitor monitor;

    public TaskWrapper(String taskName, Runnable task, ThreadPoolMonitor monitor) {
        this.taskName = taskName;
        this.task = task;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        Runnable curTask = task;
        if (curTask == null) {
            return;
        }
        try {
            // If the task throws, the end mark and report are skipped, so failed runs produce no
            // timing report.
            monitor.markStart();
            curTask.run();
            monitor.markEnd();
            monitor.report(getName());
        } catch (Throwable t) {
            AppLog.logError("TaskWrapper", "", t);
            if (AppContext.getInstance().isDebuggable()) {
                // In non-debuggable builds the error stops here and never reaches the executing
                // thread.
                throw t;
            }
        }
    }

    public Runnable getTask() {
        return task;
    }

    public String getName() {
        // Falls back to the task's class name, so an anonymous task gives a name like Outer$1.
        if (!TextUtils.isEmpty(taskName)) {
            return taskName;
        }
        Runnable curTask = task;
        if (curTask == null) {
            return "";
        }
        Class taskCls = curTask.getClass();
        if (taskCls == null) {
            return "";
        }
        return taskCls.getName();
    }
}
