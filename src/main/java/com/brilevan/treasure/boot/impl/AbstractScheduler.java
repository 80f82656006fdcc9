/*
 * Lazily builds two stage schedulers with SchedulerFactory, one from createExecutor's result and
 * one from createDemandExecutor's. On them it creates named graphs from the settings' task
 * provider and result handler. Subclasses supply the facade, those two sources and schedule.
 * runGraph starts a graph. When its summary reports done, runGraph records it in the settings'
 * task groups and then tells the listener. runGraphDelayed posts that same run to the main looper.
 */
package com.brilevan.treasure.boot.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.taobao.android.job.core.SchedulerFactory;
import com.taobao.android.job.core.StageScheduler;
import com.taobao.android.job.core.b;
import com.taobao.android.job.core.e;
import com.taobao.android.job.core.k;
import com.taobao.android.job.core.task.ExecutionSummary;
import com.taobao.android.job.core.task.TaskResults;

import java.util.concurrent.TimeUnit;

/**
 * Builds and runs the graphs of a scheduler. Graphs from createGraph run their deferred tasks on
 * the executor of createExecutor, graphs from createDemandGraph on that of createDemandExecutor;
 * a scheduler without an executor runs every task on the calling thread. Delayed runs start on
 * the main thread.
 */
public abstract class AbstractScheduler {

    public final BootContext bootContext;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private StageScheduler<String, Void> stages;
    private StageScheduler<String, Void> demandStages;
    /**
     * Null until stages() first runs; createGraph reads it only after stages() has set it, because
     * Java evaluates the call's arguments left to right.
     */
    private b<String, Void> context;
    private b<String, Void> demandContext;

    public AbstractScheduler(BootContext bootContext) {
        this.bootContext = bootContext;
    }

    public abstract SchedulerFacade getFacade();

    protected abstract b<String, Void> createExecutor();

    protected abstract b<String, Void> createDemandExecutor();

    public abstract void schedule();

    /**
     * Synchronized so that two threads making their first call still create one scheduler and call
     * createExecutor once.
     */
    private synchronized StageScheduler<String, Void> stages() {
        if (stages == null) {
            context = orInline(createExecutor());
            stages = SchedulerFactory.create(context);
        }
        return stages;
    }

    private synchronized StageScheduler<String, Void> demandStages() {
        if (demandStages == null) {
            demandContext = orInline(createDemandExecutor());
            demandStages = SchedulerFactory.create(demandContext);
        }
        return demandStages;
    }

    private static b<String, Void> orInline(b<String, Void> context) {
        // A null from createExecutor or createDemandExecutor becomes new b(null), so newGraph
        // never gets a null context.
        return context != null ? context : new b<String, Void>(null);
    }

    public e<String, Void> createGraph(String name) {
        return newGraph(stages(), context, name);
    }

    protected e<String, Void> createDemandGraph(String name) {
        return newGraph(demandStages(), demandContext, name);
    }

    private e<String, Void> newGraph(StageScheduler<String, Void> scheduler, b<String, Void> deffer,
                                     String name) {
        SchedulerSettings settings = bootContext.settings;
        // createStage's result is cast unchecked, so a scheduler that returns another type fails
        // here with ClassCastException.
        return (e<String, Void>) scheduler.createStage(name, settings.taskProvider,
                settings.resultHandler, deffer);
    }

    /**
     * Runs the graph now: tasks flagged to run immediately run on this thread before it returns,
     * the listener is told when the run completes.
     */
    protected void runGraph(final e<String, Void> graph, k policy,
                            final GraphCompleteListener<String, Void> listener) {
        // runStage is always called on the main stage scheduler; a graph from createDemandGraph
        // still carries the demand context it was built with.
        Pair<TaskResults<String, Void>, ExecutionSummary> run = stages().runStage(policy, graph);
        final ExecutionSummary summary = run.second;
        // This may run on whichever thread finishes the summary; onCompleted is synchronized, so
        // recordings from different threads don't interleave.
        summary.whenDone(new Runnable() {
            @Override
            public void run() {
                bootContext.settings.taskGroups.onCompleted(graph.getName(), summary);
                if (listener != null) {
                    listener.onComplete(graph, summary);
                }
            }
        });
    }

    public void runGraphDelayed(final e<String, Void> graph, long delay, TimeUnit unit,
                                final GraphCompleteListener<String, Void> listener) {
        // The delay is turned into milliseconds, e.g. 5 with SECONDS posts after 5000 ms.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Delayed runs always use the DEFERRABLE policy, while direct callers of runGraph
                // choose their own.
                runGraph(graph, k.DEFERRABLE, listener);
            }
        }, unit.toMillis(delay));
    }

    /**
     * Demand graphs share the delayed path unchanged; what differs is only the context given in
     * createDemandGraph.
     */
    protected void runDemandGraph(e<String, Void> graph, long delay, TimeUnit unit,
                                  GraphCompleteListener<String, Void> listener) {
        runGraphDelayed(graph, delay, unit, listener);
    }
}
