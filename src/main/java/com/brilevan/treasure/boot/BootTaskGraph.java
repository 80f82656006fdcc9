/*
 * Declares the boot tasks for six stages by passing task-name constants to the i object that each
 * method receives. Calls to b take one name. Calls to a take two, and in addMainTasks the pairs
 * link into chains such as StorageInitTask, AccsSetupTask, SecurityInitTask, LoginTask and
 * ServiceRegisterTask, ImageInitTask, ServiceBindTask, PedometerTask. Each name used here has an
 * entry in BootTaskRegistry, and Bootstrap passes this graph and that registry together into
 * SchedulerSettings.
 */
package com.brilevan.treasure.boot;

import com.brilevan.treasure.boot.impl.TaskGraphDefinition;
import com.taobao.android.job.core.i;

import app.boot.AccsConnectTask;
import app.boot.AccsDisconnectTask;
import app.boot.AccsRefreshTask;
import app.boot.AccsSetupTask;
import app.boot.AppInitCheckTask;
import app.boot.AppInitFallbackTask;
import app.boot.AppInitTask;
import app.boot.ConfigLoadTask;
import app.boot.CrashReportTask;
import app.boot.FeatureInitTask;
import app.boot.HomeConfigTask;
import app.boot.ImageCacheTask;
import app.boot.ImageInitTask;
import app.boot.LoginTask;
import app.boot.MessageTask;
import app.boot.PedometerTask;
import app.boot.PushTask;
import app.boot.SecurityInitTask;
import app.boot.ServiceBindTask;
import app.boot.ServiceInitTask;
import app.boot.ServiceRegisterTask;
import app.boot.StatisticsInitTask;
import app.boot.StatisticsTask;
import app.boot.StorageInitTask;
import app.boot.UpdateTask;

public final class BootTaskGraph implements TaskGraphDefinition<String> {

    @Override
    public void addMainTasks(final i<String> taskGroup) {
        taskGroup.b(MessageTask.TASK_NAME);
        taskGroup.b(StorageInitTask.TASK_NAME);
        taskGroup.b(ServiceInitTask.TASK_NAME);
        taskGroup.b(HomeConfigTask.TASK_NAME);
        taskGroup.b(UpdateTask.TASK_NAME);
        taskGroup.b(StatisticsTask.TASK_NAME);
        taskGroup.b(FeatureInitTask.TASK_NAME);

        // Seven names appear in this method only as arguments to a, never to b: AccsSetupTask,
        // SecurityInitTask, StatisticsInitTask and LoginTask here, and ImageInitTask,
        // ServiceBindTask and PedometerTask below.
        taskGroup.a(StorageInitTask.TASK_NAME, AccsSetupTask.TASK_NAME);
        taskGroup.a(AccsSetupTask.TASK_NAME, SecurityInitTask.TASK_NAME);
        taskGroup.a(AccsSetupTask.TASK_NAME, StatisticsInitTask.TASK_NAME);
        taskGroup.a(SecurityInitTask.TASK_NAME, LoginTask.TASK_NAME);

        taskGroup.b(ServiceRegisterTask.TASK_NAME);
        taskGroup.a(ServiceRegisterTask.TASK_NAME, ImageInitTask.TASK_NAME);
        taskGroup.a(ImageInitTask.TASK_NAME, ServiceBindTask.TASK_NAME);

        taskGroup.a(ServiceBindTask.TASK_NAME, PedometerTask.TASK_NAME);

        // The only one-argument call to a, with a name already passed to b above.
        taskGroup.a(MessageTask.TASK_NAME);
    }

    @Override
    public void addBackgroundTasks(i<String> taskGroup) {
        taskGroup.b(AppInitTask.TASK_NAME);
        taskGroup.b(AccsConnectTask.TASK_NAME);
    }

    @Override
    public void addSecondaryTasks(i<String> taskGroup) {
        taskGroup.b(CrashReportTask.TASK_NAME);
    }

    @Override
    public void addIdleTasks(final i<String> taskGroup) {
        taskGroup.b(ConfigLoadTask.TASK_NAME);
        taskGroup.b(PushTask.TASK_NAME);
    }

    @Override
    public void addLateTasks(i<String> taskGroup) {
        taskGroup.b(AccsDisconnectTask.TASK_NAME);
        taskGroup.b(AppInitCheckTask.TASK_NAME);
        taskGroup.b(ImageCacheTask.TASK_NAME);
    }

    @Override
    public void addFinalTasks(i<String> taskGroup) {
        taskGroup.b(AccsRefreshTask.TASK_NAME);
        taskGroup.b(AppInitFallbackTask.TASK_NAME);
    }

}
