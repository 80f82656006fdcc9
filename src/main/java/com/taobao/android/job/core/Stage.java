/*
 * An abstract job unit that executes a named task graph against an execution context and returns
 * task results with an execution summary. Its builder takes the name, graph runner and task
 * provider up front. The task function and deferrer are optional setters, and build always creates
 * a DefaultStage.
 */
package com.taobao.android.job.core;

import android.util.Pair;

import com.taobao.android.job.core.graph.TaskGraph;
import com.taobao.android.job.core.task.ExecutionSummary;
import com.taobao.android.job.core.task.TaskFunction;
import com.taobao.android.job.core.task.TaskProvider;
import com.taobao.android.job.core.task.TaskResults;

public abstract class Stage<T, R> {

  protected abstract TaskGraph<T> getGraph();

  /**
   * This is package-private, so outside code runs stages through StageScheduler.runStage.
   */
  abstract Pair<TaskResults<T, R>, ExecutionSummary> execute(ExecutionContext port);

  public abstract String getName();

  static class Builder<T, R> {
    private final String stageName;
    private final TaskProvider<T, R> taskSupplier;
    private final GraphRunner<T, R> graph;

    /**
     * This stays null unless withDeferrer is called, and null is passed straight to DefaultStage.
     */
    private TaskDeffer<T, R> deferrer;
    private TaskFunction<T, R> taskFunction;

    Builder(String stageName,
            GraphRunner<T, R> graph,
            TaskProvider<T, R> taskSupplier) {

      this.stageName = stageName;
      this.graph = graph;
      this.taskSupplier = taskSupplier;
    }

    Builder<T, R> withTaskFunction(TaskFunction<T, R> taskFunction) {
      this.taskFunction = taskFunction;
      return this;
    }

    Builder<T, R> withDeferrer(TaskDeffer<T, R> deffer) {
      this.deferrer = deffer;
      return this;
    }

    Stage<T, R> build() {
      return new DefaultStage<>(stageName,
          graph,
          deferrer,
          taskSupplier,
          taskFunction);
    }
  }
}
