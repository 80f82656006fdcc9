/*
 * Holds the single graph runner created for a job, built from an optional executor that may be
 * null.
 */
package com.taobao.android.job.core;

import android.support.annotation.Nullable;

import java.util.concurrent.ExecutorService;

public class JobContext<T, R> {
    private final GraphRunner<T, R> graph;

    public JobContext(@Nullable ExecutorService graphExecService){
        graph = new DefaultGraphRunner<>(graphExecService);
    }

    GraphRunner<T, R> getGraph(){
        return graph;
    }
}
