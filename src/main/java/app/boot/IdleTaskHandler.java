/*
 * Runs three idle task graphs in a chain on the given scheduler: idle after 200 ms, idle_5s 5 s
 * after idle completes, and idle_10s 5 s after that completes. Each stage is scheduled from the
 * previous stage's completion listener, so delays count from completion, not from run. The idle
 * and idle_5s graphs are filled through the scheduler's bootContext before being run.
 */
package app.boot;

import android.support.annotation.NonNull;

import com.brilevan.treasure.boot.impl.AbstractScheduler;
import com.brilevan.treasure.boot.impl.GraphCompleteListener;

import java.util.concurrent.TimeUnit;

/**
 * 空闲任务处理器
 */

class IdleTaskHandler implements Runnable {

    private final AbstractScheduler scheduler;

    /**
     * Holds the scheduler that creates and runs the graphs; MainScheduler passes itself.
     */
    IdleTaskHandler(@NonNull AbstractScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduleIdle();
    }

    private void scheduleIdle() {
        AppLog.logInfo("IdleTaskHandler", "scheduleIdle");
        com.taobao.android.job.core.e<String, Void> graph = scheduler.createGraph("idle");
        com.taobao.android.job.core.i i = com.taobao.android.job.core.i.a(graph);
        scheduler.bootContext.addIdleTasks(i);
        // Example: if the idle graph takes 300 ms, idle_5s is started about 200 + 300 + 5000 =
        // 5500 ms after run, plus its own run time before idle_10s is queued.
        scheduler.runGraphDelayed(graph, 200, TimeUnit.MILLISECONDS, new GraphCompleteListener<String, Void>() {
            @Override
            public void onComplete(com.taobao.android.job.core.e<String, Void> graph, com.taobao.android.job.core.task.d summary) {
                AppLog.logInfo("IdleTaskHandler", "onIdled finished.");
                scheduleIdle5s();
            }
        });
    }

    private void scheduleIdle5s() {
        AppLog.logInfo("IdleTaskHandler", "onIdled5s");
        com.taobao.android.job.core.e<String, Void> graph = scheduler.createGraph("idle_5s");
        com.taobao.android.job.core.i i = com.taobao.android.job.core.i.a(graph);
        scheduler.bootContext.addIdle5sTasks(i);
        scheduler.runGraphDelayed(graph, 5, TimeUnit.SECONDS, new GraphCompleteListener<String, Void>() {
            @Override
            public void onComplete(com.taobao.android.job.core.e<String, Void> graph, com.taobao.android.job.core.task.d summary) {
                AppLog.logInfo("IdleTaskHandler", "onIdled5s finished.");
                scheduleIdle10s();
            }
        });
    }

    private void scheduleIdle10s() {
        AppLog.logInfo("IdleTaskHandler", "onIdled10s");
        com.taobao.android.job.core.e<String, Void> graph = scheduler.createGraph("idle_10s");
        com.taobao.android.job.core.i.a(graph);
        scheduler.runGraphDelayed(graph, 5, TimeUnit.SECONDS, new GraphCompleteListener<String, Void>() {
            @Override
            public void onComplete(com.taobao.android.job.core.e<String, Void> graph, com.taobao.android.job.core.task.d summary) {
                AppLog.logInfo("IdleTaskHandler", "onIdled10s finished.");
            }
        });
    }
}
