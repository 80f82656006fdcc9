package com.brilevan.treasure.boot.impl;

import android.os.SystemClock;

import com.taobao.android.job.core.task.TaskFunction;
import com.taobao.android.job.core.task.e;

import app.boot.AppLog;

/**
 * Runs each boot task and logs its outcome: the task, the thread it ran on and its cost, or the
 * failure. A failed task is logged and counts as finished, so one task's failure stops no other.
 */
public class TaskResultHandler<T, R> implements TaskFunction<T, R> {

    static final String TAG = "TaskResultHandler";

    @Override
    public R apply(e<T, R> task) {
        long start = SystemClock.elapsedRealtime();
        String thread = Thread.currentThread().getName();
        try {
            R result = task.execute();
            AppLog.logInfo(TAG, "task " + task.getId() + " done on " + thread + ", cost = "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
            return result;
        } catch (Throwable t) {
            AppLog.logError(TAG, "task " + task.getId() + " failed on " + thread, t);
            return null;
        }
    }
}
