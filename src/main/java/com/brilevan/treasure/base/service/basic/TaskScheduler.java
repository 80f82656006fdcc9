package com.brilevan.treasure.base.service.basic;

import com.brilevan.treasure.base.service.CommonService;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 异步任务调度器
 */
public interface TaskScheduler extends CommonService {

    /**
     * 发布一个异步任务
     */
    void post(ScheduleType type, Runnable runnable);

    /**
     * 发布一个具名异步任务
     */
    void postNamed(ScheduleType type, String taskName, Runnable runnable);

    /**
     * 延迟发布一个具名异步任务
     */
    void postDelayedNamed(Runnable runnable, String taskName, long delay);

    /**
     * 延时执行任务
     *
     * @return 该任务的future对象
     */
    ScheduledFuture<?> scheduleWithDelay(Runnable runnable, long initialDelayMs, TimeUnit timeUnit);
}
