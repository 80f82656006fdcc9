/*
 * Builds stages that all share the graph runner of the JobContext passed in. It runs a stage by
 * logging its name and delegating to the stage's own execute. The three-argument createStage is
 * the same as the four-argument one with a null deferrer.
 */
package com.taobao.android.job.core;

import android.util.Pair;

import com.taobao.android.job.core.task.ExecutionSummary;
import com.taobao.android.job.core.task.TaskFunction;
import com.taobao.android.job.core.task.TaskProvider;
import com.taobao.android.job.core.task.TaskResults;

import app.boot.JobLogger;

public class DefaultStageScheduler<T, R> implements StageScheduler<T, R> {

  private final static String TAG = "c";

  private final GraphRunner<T, R> graph;

  /**
   * The runner is read once here, so every stage from this scheduler uses the same instance.
   */
  DefaultStageScheduler(JobContext<T, R> context) {
    this.graph = context.getGraph();
  }

  @Override
  public Stage<T, R> createStage(String id, TaskProvider<T, R> producer, TaskFunction<T, R> jobLogic) {
    return createStage(id, producer, jobLogic, null);
  }

  @Override
  public Stage<T, R> createStage(String id,
                                 TaskProvider<T, R> producer,
                                 TaskFunction<T, R> jobLogic,
                                 TaskDeffer<T, R> taskDeffer) {
    return new Stage.Builder<T, R>(id, graph, producer)
        .withTaskFunction(jobLogic)
        .withDeferrer(taskDeffer)
        .build();
  }

  @Override
  public Pair<TaskResults<T, R>, ExecutionSummary> runStage(ExecutionContext context,
                                   Stage<T, R> stage) {
    // This only logs; how the stage runs is decided entirely by its execute.
    JobLogger.log(TAG, "schedule stage '%s' with policy", stage.getName());
    return stage.execute(context);
  }
}
