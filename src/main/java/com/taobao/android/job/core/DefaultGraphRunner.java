/*
 * Runs one stage's task graph with two kinds of counters held in Run. For each node it counts the
 * predecessors not yet finished; for the whole run it counts the tasks still owed plus one
 * placeholder. A finishing task decrements its successors' counters and releases each one that
 * reaches zero. The pair is returned at once, so with deferred tasks its results may still be
 * filling, and completion is awaited through the summary's whenDone.
 */
package com.taobao.android.job.core;

import android.util.Pair;

import com.taobao.android.job.core.graph.TaskGraph;
import com.taobao.android.job.core.task.ExecutionSummary;
import com.taobao.android.job.core.task.TaskFunction;
import com.taobao.android.job.core.task.TaskProvider;
import com.taobao.android.job.core.task.TaskResults;
import com.taobao.android.job.core.task.e;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import app.boot.JobLogger;

/**
 * Starts the roots of a graph; each finished task releases the successors whose predecessors are
 * all finished. A released task runs on the executor when the deferrer defers it, else on the
 * releasing thread. The returned summary completes when every task not flagged to skip
 * run-completed has finished. A failed task counts as finished, so its successors still run.
 */
class DefaultGraphRunner<T, R> implements GraphRunner<T, R> {

    private static final String TAG = "c";

    /**
     * May be null; then no task is deferred and every task runs on the calling thread.
     */
    private final ExecutorService executor;

    DefaultGraphRunner(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public Pair<TaskResults<T, R>, ExecutionSummary> run(String name,
                                                         TaskGraph<T> graph,
                                                         TaskProvider<T, R> provider,
                                                         TaskFunction<T, R> function,
                                                         TaskDeffer<T, R> deffer,
                                                         ExecutionContext context) {
        // Building the Run asks the provider once per node, and release asks again, so the
        // provider is called twice for each task.
        Run run = new Run(name, graph, provider, function, deffer);
        JobLogger.log(TAG, "run graph '%s' (%s) with %d tasks", name, context, run.waiting.size());
        for (T root : graph.roots()) {
            run.release(root);
        }
        // The run itself counted as one outstanding task until every root was released.
        run.finishOne();
        // An empty graph completes here: outstanding goes from 1 to 0 at the finishOne above, so
        // the summary is already done.
        return new Pair<>(run.results, run.summary);
    }

    private class Run {
        final TaskGraph<T> graph;
        final TaskProvider<T, R> provider;
        final TaskFunction<T, R> function;
        final TaskDeffer<T, R> deffer;
        final Map<T, AtomicInteger> waiting = new HashMap<>();
        /**
         * Example: with three tasks, none flagged to skip, this starts at 4; the three task
         * finishes plus the run's own finishOne bring it to 0, in whatever order they come.
         */
        final AtomicInteger outstanding = new AtomicInteger(1);
        final TaskResults<T, R> results = new TaskResults<>();
        final ExecutionSummary summary;

        Run(String name, TaskGraph<T> graph, TaskProvider<T, R> provider, TaskFunction<T, R> function,
            TaskDeffer<T, R> deffer) {
            this.graph = graph;
            this.provider = provider;
            this.function = function;
            this.deffer = deffer;
            this.summary = new ExecutionSummary(name);
            Set<T> nodes = graph.nodes();
            for (T id : nodes) {
                waiting.put(id, new AtomicInteger(graph.predecessorsOf(id).size()));
                e<T, R> task = provider.provideTask(id);
                if (task == null || !task.isSkipRunCompleted()) {
                    outstanding.incrementAndGet();
                }
            }
        }

        void release(final T id) {
            final e<T, R> task = provider.provideTask(id);
            // All four conditions must hold for a task to be deferred; otherwise the task, a null
            // one included, runs on this thread.
            if (task != null && executor != null && deffer != null && deffer.shouldDefer(task)) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        runTask(id, task);
                    }
                });
            } else {
                runTask(id, task);
            }
        }

        void runTask(T id, e<T, R> task) {
            boolean success = false;
            try {
                if (task == null) {
                    // A missing task takes the failure path, so its successors are still released
                    // and the run can still complete.
                    throw new IllegalStateException("no task for id " + id);
                }
                R result = function != null ? function.apply(task) : task.execute();
                results.put(id, result);
                success = true;
            } catch (Throwable t) {
                results.fail(id, t);
                JobLogger.log(TAG, "task '%s' of '%s' failed: %s", id, summary.getGraphName(), t);
            }
            // This is recorded before any successor is released, so in the summary a task appears
            // before its successors.
            summary.recordFinished(id, Thread.currentThread().getName(), success);
            for (T next : graph.successorsOf(id)) {
                // decrementAndGet lets exactly one finishing predecessor see zero, even across
                // threads; an inline successor runs inside this call, before this task's
                // finishOne.
                if (waiting.get(next).decrementAndGet() == 0) {
                    release(next);
                }
            }
            // Flagged tasks still run and still release their successors, but they were never
            // counted, so the run does not wait for them.
            if (task == null || !task.isSkipRunCompleted()) {
                finishOne();
            }
        }

        void finishOne() {
            // The decrement that reaches zero calls markDone, so completion callbacks run on the
            // thread that finished the last counted task, or on the caller of run.
            if (outstanding.decrementAndGet() == 0) {
                summary.markDone();
                JobLogger.log(TAG, "%s", summary);
            }
        }
    }
}
