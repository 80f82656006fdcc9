/*
 * Boot task that initializes the ServiceContext singleton with the application and then registers
 * three basic services under their interface class names: task scheduling, warm-up and time. Its
 * constructor sets shouldRunImmediately(true).
 */
package app.boot;

import android.app.Application;

import com.brilevan.treasure.base.service.ServiceContext;
import com.brilevan.treasure.base.service.basic.TaskScheduler;

/**
 * Service初始化任务。
 */

public class ServiceBindTask extends BaseBootTask {

    public static final String TASK_NAME = "ks";

    public ServiceBindTask() {
        shouldRunImmediately(true);
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    /**
     * 初始化{@link ServiceContext}，并注册全局服务。<br/>
     * {@link ServiceContext}初始化的时候需要提供application对象，这里从{@link AppContext}获取application对象。
     */
    @Override
    public void runInit(Application application) {
        // Logged under the task name so the line can be matched with BaseBootTask's start and end
        // entries for the same task.
        AppLog.logInfo(TASK_NAME, "run: application = " + application);
        // Must come before registerServices, which registers on the same ServiceContext instance
        // this call initializes.
        ServiceContext.getInstance().initWithApplication(application);

        registerServices();
    }

    /**
     * 注册基本服务。
     */
    private void registerServices() {
        // 任务调度
        ServiceContext.getInstance().registerService(TaskScheduler.class.getName(), new TaskScheduleService());

        // 预热服务
        ServiceContext.getInstance().registerService(WarmUpService.class.getName(), new WarmUpServiceImpl());

        // 时间服务
        ServiceContext.getInstance().registerService(TimeService.class.getName(), new TimeServiceImpl());
    }
}
