package com.taobao.android.job.core;

import com.taobao.android.job.core.task.e;

/**
 * Decides which ready tasks are deferred to the runner's executor; the others run on the thread
 * that made them ready. A stage without a deferrer runs every task on that thread.
 */
public interface TaskDeffer<T, R> {

    boolean shouldDefer(e<T, R> task);
}
