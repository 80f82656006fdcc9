/*
 * Binds one graph to the runner, deferrer, provider and function the stage was built with. i.a
 * reaches the graph through getGraph, and execute hands everything to the runner.
 */
package com.taobao.android.job.core;

import android.util.Pair;

import com.taobao.android.job.core.graph.TaskGraph;
import com.taobao.android.job.core.task.ExecutionSummary;
import com.taobao.android.job.core.task.TaskFunction;
import com.taobao.android.job.core.task.TaskProvider;
import com.taobao.android.job.core.task.TaskResults;

/**
 * A stage owns its task graph; each execute runs the graph as it is then through the runner.
 */
class DefaultStage<T, R> extends e<T, R> {

    private final String name;
    private final GraphRunner<T, R> runner;
    private final TaskDeffer<T, R> deffer;
    private final TaskProvider<T, R> provider;
    private final TaskFunction<T, R> function;
    /**
     * Starts empty and lives as long as the stage, so nodes added between two execute calls show
     * up in the second run.
     */
    private final TaskGraph<T> graph = new TaskGraph<>();

    DefaultStage(String name, GraphRunner<T, R> runner, TaskDeffer<T, R> deffer,
                 TaskProvider<T, R> provider, TaskFunction<T, R> function) {
        this.name = name;
        this.runner = runner;
        this.deffer = deffer;
        this.provider = provider;
        this.function = function;
    }

    @Override
    protected TaskGraph<T> getGraph() {
        return graph;
    }

    @Override
    Pair<TaskResults<T, R>, ExecutionSummary> execute(ExecutionContext context) {
        // The context is passed through untouched; with DefaultGraphRunner, each call builds new
        // counters and new results over the same graph.
        return runner.run(name, graph, provider, function, deffer, context);
    }

    @Override
    public String getName() {
        return name;
    }
}
