package com.brilevan.treasure.boot.impl;

/**
 * A task of a boot executor that ended with an uncaught error.
 */
public class ExecutorEvent {

    public final String executorName;
    public final Runnable task;
    public final Throwable error;

    public ExecutorEvent(String executorName, Runnable task, Throwable error) {
        this.executorName = executorName;
        this.task = task;
        this.error = error;
    }
}
