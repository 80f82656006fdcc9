/*
 * Contract for creating named stages from a task provider, a task function and an optional
 * deferrer, and for running one stage to get its results and execution summary.
 */
package com.taobao.android.job.core;

import android.util.Pair;

import com.taobao.android.job.core.task.ExecutionSummary;
import com.taobao.android.job.core.task.TaskFunction;
import com.taobao.android.job.core.task.TaskProvider;
import com.taobao.android.job.core.task.TaskResults;

public interface StageScheduler<T, R> {
  Stage<T, R> createStage(String id, TaskProvider<T, R> producer, TaskFunction<T, R> jobLogic);
  Stage<T, R> createStage(String id, TaskProvider<T, R> producer, TaskFunction<T, R> jobLogic, TaskDeffer<T, R> taskDeffer);
  Pair<TaskResults<T, R>, ExecutionSummary> runStage(ExecutionContext context, Stage<T, R> stage);
}
