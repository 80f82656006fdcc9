/*
 * Scheduler whose facade is a shared SchedulerFacadeImpl, while schedule does nothing and both
 * executor factories return null.
 */
package app.boot;

import com.brilevan.treasure.boot.impl.AbstractScheduler;
import com.brilevan.treasure.boot.impl.BootContext;
import com.brilevan.treasure.boot.impl.SchedulerFacade;
import com.brilevan.treasure.boot.impl.SchedulerFacadeImpl;

/**
 * 默认调度门面实现。
 */

public class DefaultScheduler extends AbstractScheduler {

    public DefaultScheduler(BootContext bootContext) {
        super(bootContext);
    }

    @Override
    public SchedulerFacade getFacade() {
        return SchedulerHolder.instance;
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
    public void schedule() {

    }

    /**
     * Holder idiom: the JVM creates the SchedulerFacadeImpl lazily, once, on the first getFacade
     * call, with class initialization making that creation thread safe.
     */
    private static class SchedulerHolder {
        private static final SchedulerFacade instance = new SchedulerFacadeImpl();
    }
}
