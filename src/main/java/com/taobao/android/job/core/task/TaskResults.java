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
}
