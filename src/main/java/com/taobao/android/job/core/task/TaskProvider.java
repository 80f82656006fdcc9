package com.taobao.android.job.core.task;

/**
 * Looks up the task instance for a task id of a graph.
 */
public interface TaskProvider<T, R> {

    /**
     * @return the task, or null when the id is unknown
     */
    e<T, R> provideTask(T id);
}
