/*
 * Scheduler that turns app lifecycle callbacks into named task graphs and runs them. Each callback
 * creates a graph, lets the shared BootContext add that phase's tasks, runs it and logs the
 * elapsed time when the completion listener fires. Startup phases use runGraph in DEFERRABLE mode;
 * login and logout use the demand graph pair after a 200 ms delay; idle work is handed to
 * IdleTaskHandler.
 */
package app.boot;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.brilevan.treasure.boot.impl.AbstractScheduler;
import com.brilevan.treasure.boot.impl.BootContext;
import com.brilevan.treasure.boot.impl.BootExecutor;
import com.brilevan.treasure.boot.impl.ExecutorEvent;
import com.brilevan.treasure.boot.impl.ExecutorFactory;
import com.brilevan.treasure.boot.impl.GraphCompleteListener;
import com.brilevan.treasure.boot.impl.SchedulerFacade;

import java.util.concurrent.TimeUnit;

/**
 * 启动流程调度引擎定义和实现
 */

public class MainScheduler extends AbstractScheduler implements BootExecutor.EventHandler, SchedulerFacade {

    /**
     * Created once per scheduler and bound to it, so repeated onIdle calls reuse the same handler
     * and each starts a fresh idle chain.
     */
    private final Runnable idleTask = new IdleTaskHandler(this);

    public MainScheduler(BootContext bootContext) {
        super(bootContext);
    }

    @Override
    public void schedule() {
        // schedule only logs; graphs run when the lifecycle callbacks below are called.
        AppLog.logInfo("MainScheduler", "schedule: this = " + this);
    }

    @Override
    protected com.taobao.android.job.core.b<String, Void> createExecutor() {
        // The same count is passed twice, and the scheduler registers itself as the executor's
        // event handler; handle returns false for every event.
        int threadCount = CpuUtils.getThreadCount(0.5);
        BootExecutor launcher = ExecutorFactory.create("launcher", threadCount, threadCount, 10, this);
        return new com.taobao.android.job.core.b<>(launcher);
    }

    @Override
    protected com.taobao.android.job.core.b<String, Void> createDemandExecutor() {
        // Built as a separate launcher-demand executor with 1 and CpuUtils.getThreadCount(0.0) as
        // its count arguments and no event handler.
        BootExecutor executor = ExecutorFactory.create("launcher-demand", 1, CpuUtils.getThreadCount(0.0), 5);
        return new com.taobao.android.job.core.b<>(executor);
    }

    @Override
    public void onAppCreated(Context app) {
        AppLog.logInfo("MainScheduler", "onAppCreated");
        // Captured as final so the anonymous listener can compute cost = now - startTime in
        // milliseconds; e.g. start 1000 and completion at 1340 logs 340 ms.
        final long startTime = SystemClock.elapsedRealtime();
        com.taobao.android.job.core.e<String, Void> graph = createGraph("m-a-head");
        com.taobao.android.job.core.i i = com.taobao.android.job.core.i.a(graph);
        // Tasks are added before runGraph, since the graph is handed over for running right after.
        this.bootContext.addAppCreateHeadTasks(i);
        runGraph(graph, com.taobao.android.job.core.k.DEFERRABLE, new GraphCompleteListener<String, Void>() {
            @Override
            public void onComplete(com.taobao.android.job.core.e<String, Void> graph, com.taobao.android.job.core.task.d summary) {
                AppLog.logInfo("MainScheduler", "onAppCreated task complete, cost = " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            }
        });
    }

    @Override
    public void onAppCreateTail(Context app) {
        AppLog.logInfo("MainScheduler", "onAppCreateTail");
        final long startTime = SystemClock.elapsedRealtime();
        // Same pattern as onAppCreated, with graph m-a-tail and the tail task list.
        com.taobao.android.job.core.e<String, Void> graph = createGraph("m-a-tail");
        com.taobao.android.job.core.i i = com.taobao.android.job.core.i.a(graph);
        this.bootContext.addAppCreateTailTasks(i);
        runGraph(graph, com.taobao.android.job.core.k.DEFERRABLE, new GraphCompleteListener<String, Void>() {
            @Override
            public void onComplete(com.taobao.android.job.core.e<String, Void> graph, com.taobao.android.job.core.task.d summary) {
                AppLog.logInfo("MainScheduler", "onAppCreateTail task complete, cost = " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            }
        });
    }

    @Override
    public void onBootFinished() {
        AppLog.logInfo("MainScheduler", "onBootFinished");
        final long startTime = SystemClock.elapsedRealtime();
        com.taobao.android.job.core.e<String, Void> graph = createGraph("m-b-f");
        com.taobao.android.job.core.i.a(graph);
        runGraph(graph, com.taobao.android.job.core.k.DEFERRABLE, new GraphCompleteListener<String, Void>() {
            @Override
            public void onComplete(com.taobao.android.job.core.e<String, Void> graph, com.taobao.android.job.core.task.d summary) {
                AppLog.logInfo("MainScheduler", "onBootFinished task complete, cost = " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            }
        });
    }

    @Override
    public void onIdle() {
        AppLog.logInfo("MainScheduler", "onIdle");
        // Runs the handler directly on the calling thread; the handler starts the idle chain with
        // a graph delayed by 200 ms.
        idleTask.run();
    }

    @Override
    public void onLogin() {
        AppLog.logInfo("MainScheduler", "onLogin");
        final long startTime = SystemClock.elapsedRealtime();

        // Uses createDemandGraph and runDemandGraph rather than the startup pair, with a 200 ms
        // delay; each onLogin builds a new m-l-i graph, so repeated logins add and run the login
        // tasks again.
        com.taobao.android.job.core.e<String, Void> graph = createDemandGraph("m-l-i");
        com.taobao.android.job.core.i i = com.taobao.android.job.core.i.a(graph);
        this.bootContext.addLoginTasks(i);
        runDemandGraph(graph, 200, TimeUnit.MILLISECONDS, new GraphCompleteListener<String, Void>() {
            @Override
            public void onComplete(com.taobao.android.job.core.e<String, Void> graph, com.taobao.android.job.core.task.d summary) {
                AppLog.logInfo("MainScheduler", "onLogin task complete, cost = " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            }
        });
    }

    @Override
    public void onLogout() {
        AppLog.logInfo("MainScheduler", "onLogout");
        final long startTime = SystemClock.elapsedRealtime();

        // Mirror of onLogin with graph m-l-o and the logout task list.
        com.taobao.android.job.core.e<String, Void> graph = createDemandGraph("m-l-o");
        com.taobao.android.job.core.i i = com.taobao.android.job.core.i.a(graph);
        this.bootContext.addLogoutTasks(i);
        runDemandGraph(graph, 200, TimeUnit.MILLISECONDS, new GraphCompleteListener<String, Void>() {
            @Override
            public void onComplete(com.taobao.android.job.core.e<String, Void> graph, com.taobao.android.job.core.task.d summary) {
                AppLog.logInfo("MainScheduler", "onLogout task complete, cost = " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            }
        });
    }

    @Override
    public boolean handle(@NonNull ExecutorEvent event) {
        // Returns false for every ExecutorEvent, whatever its kind.
        return false;
    }

    /**
     * 调度引擎与外部交互的{@link SchedulerFacade}门面。
     */
    @Override
    public SchedulerFacade getFacade() {
        return this;
    }

}
