/*
 * Creates a scheduler whose stages share the given context's graph runner.
 */
package com.taobao.android.job.core;

public class SchedulerFactory {

  public static <T, R> StageScheduler<T, R> create(JobContext<T, R> context) {
    return new DefaultStageScheduler<>(context);
  }
}
