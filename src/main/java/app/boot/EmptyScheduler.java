/*
 * Scheduler that acts as its own facade and does nothing: every lifecycle callback and schedule
 * have empty bodies, and both executor factories return null, so no graph runs.
 */
package app.boot;

import android.content.Context;

import com.brilevan.treasure.boot.impl.AbstractScheduler;
import com.brilevan.treasure.boot.impl.BootContext;
import com.brilevan.treasure.boot.impl.SchedulerFacade;

/**
 * 主流程调度，空实现
 */

public class EmptyScheduler extends AbstractScheduler implements SchedulerFacade {

    public EmptyScheduler(BootContext bootContext) {
        super(bootContext);
    }

    @Override
    public void onAppCreateTail(Context application) {

    }

    @Override
    public void schedule() {

    }

    @Override
    protected com.taobao.android.job.core.b<String, Void> createExecutor() {
        return null;
    }

    @Override
    protected com.taobao.android.job.core.b<String, Void> createDemandExecutor() {
        return null;
    }

    @Override
    public void onAppCreated(Context app) {

    }

    /**
     * Returning this means callers reach the same no-op callbacks whether they hold the scheduler
     * or its facade.
     */
    @Override
    public SchedulerFacade getFacade() {
        return this;
    }

    @Override
    public void onBootFinished() {

    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }

}
