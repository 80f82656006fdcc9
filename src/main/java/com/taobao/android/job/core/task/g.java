package com.taobao.android.job.core.task;

/**
 * The task provider as task registries implement it: a(id) returns the task for an id.
 */
public interface g<T, R> extends TaskProvider<T, R> {

    e<T, R> a(T id);

    @Override
    default e<T, R> provideTask(T id) {
        return a(id);
    }
}
