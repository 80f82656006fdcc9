/*
 * Makes room for a rejected task by dropping the oldest queued one through DiscardOldestPolicy,
 * then logs the rejected runnable at debug level.
 */
package app.boot;

import java.util.concurrent.ThreadPoolExecutor;

class ExecutorRejectHandler extends ThreadPoolExecutor.DiscardOldestPolicy {

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        // Does nothing when the executor is shut down, but the log below still runs.
        super.rejectedExecution(runnable, executor);

        if (runnable != null) {
            AppLog.logDebug("TaskScheduleService", "Reject runnable " + runnable + " in " + executor);
        }
    }
}
