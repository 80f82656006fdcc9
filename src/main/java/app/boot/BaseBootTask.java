/*
 * Base for every boot task here: execute delegates to doExecute, which logs a start line, calls
 * the subclass's runInit with the application from AppContext, then logs the elapsed milliseconds.
 * Subclasses supply only getTaskName and runInit.
 */
package app.boot;

import android.app.Application;
import android.os.SystemClock;

/**
 * 任务基类，用于定义和实现公共任务。
 *
 */

public abstract class BaseBootTask extends com.taobao.android.job.core.task.e {

    /**
     * 构造任务，使用任务名称作为任务ID，实际上任务ID和任务名称是一致的。
     */
    public BaseBootTask() {
        // getTaskName runs here before subclass fields are initialized, so it must return a
        // constant, as each subclass's static TASK_NAME does.
        setId(getTaskName());
    }

    @Override
    public Object execute() {
        return doExecute();
    }

    public Void doExecute() {
        // 执行初始化代码，不需要返回任务状态信息。
        long start = SystemClock.elapsedRealtime();
        AppLog.logInfo("BaseBootTask", "execute: " + getTaskName() + " start.");
        // With no try/finally, an exception from runInit skips the end log and propagates out of
        // execute.
        runInit(AppContext.getInstance().getApplication());
        AppLog.logInfo("BaseBootTask", "execute: " + getTaskName() + " end, cost = " + (SystemClock.elapsedRealtime() - start));
        return null;
    }

    /**
     * 获取任务名称，用于唯一识别任务。任务名称同时也可以作为测试、调试时定位启动任务耗时的依据。
     *
     * @return 任务名称
     */
    protected abstract String getTaskName();

    /**
     * 运行初始化。
     *
     * @param application 应用上下文
     */
    protected abstract void runInit(Application application);
}
