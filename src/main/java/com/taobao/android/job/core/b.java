package com.taobao.android.job.core;

import com.taobao.android.job.core.task.e;

import java.util.concurrent.ExecutorService;

/**
 * The job context of an executor as schedulers hand it out. As deferrer it sends every task to the
 * executor except those flagged to run immediately.
 */
public class b<T, R> extends JobContext<T, R> implements TaskDeffer<T, R> {

    public b(ExecutorService executor) {
        super(executor);
    }

    @Override
    public boolean shouldDefer(e<T, R> task) {
        return !task.isRunImmediately();
    }
}
