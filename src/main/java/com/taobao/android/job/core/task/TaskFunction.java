package com.taobao.android.job.core.task;

/**
 * Runs one task of a stage and returns its result. A stage without a task function calls the
 * task's execute directly.
 */
public interface TaskFunction<T, R> {

    R apply(e<T, R> task) throws Exception;
}
