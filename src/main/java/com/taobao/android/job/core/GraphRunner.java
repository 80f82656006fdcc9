/*
 * The contract behind a stage's execute: run the graph with the given helpers and return its
 * results together with a summary.
 */
package com.taobao.android.job.core;

import android.util.Pair;

import com.taobao.android.job.core.graph.TaskGraph;
import com.taobao.android.job.core.task.ExecutionSummary;
import com.taobao.android.job.core.task.TaskFunction;
import com.taobao.android.job.core.task.TaskProvider;
import com.taobao.android.job.core.task.TaskResults;

/**
 * Runs the tasks of a graph in dependency order.
 */
interface GraphRunner<T, R> {

    /**
     * With DefaultGraphRunner, the pair can come back before deferred tasks end, and completion is
     * signalled through the summary.
     */
    Pair<TaskResults<T, R>, ExecutionSummary> run(String name,
                                                  TaskGraph<T> graph,
                                                  TaskProvider<T, R> provider,
                                                  TaskFunction<T, R> function,
                                                  TaskDeffer<T, R> deffer,
                                                  ExecutionContext context);
}
