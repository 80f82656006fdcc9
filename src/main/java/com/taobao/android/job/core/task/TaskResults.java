package com.taobao.android.job.core.task;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Results and errors of the tasks of one graph run, by task id, in the order the tasks finished.
 */
public class TaskResults<T, R> {

    private final Map<T, R> results = new LinkedHashMap<>();
    private final Map<T, Throwable> errors = new LinkedHashMap<>();

    public synchronized void put(T id, R result) {
        results.put(id, result);
    }

    public synchronized void fail(T id, Throwable error) {
        errors.put(id, error);
    }

    public synchronized R get(T id) {
        return results.get(id);
    }

    public synchronized Throwable getError(T id) {
        return errors.get(id);
    }

    public synchronized boolean hasFailed(T id) {
        return errors.containsKey(id);
    }
}
