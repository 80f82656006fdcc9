package com.taobao.android.job.core.task;

/**
 * A task of a graph. The id names it in the graph; the same instance may run in several graph runs.
 * A task flagged to run immediately runs on the thread that makes it ready instead of the
 * executor; a task flagged to skip run-completed is not waited for when the graph reports its
 * completion.
 */
public abstract class e<T, R> {

    private volatile T id;
    private volatile boolean skipRunCompleted;
    private volatile boolean runImmediately;

    public void setId(T id) {
        this.id = id;
    }

    public T getId() {
        return id;
    }

    public void setSkipRunCompleted(boolean skip) {
        this.skipRunCompleted = skip;
    }

    public boolean isSkipRunCompleted() {
        return skipRunCompleted;
    }

    public void shouldRunImmediately(boolean immediately) {
        this.runImmediately = immediately;
    }

    public boolean isRunImmediately() {
        return runImmediately;
    }

    public abstract R execute();

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
