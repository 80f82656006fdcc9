/*
 * Maps each boot task name to one task instance, built when the registry is constructed, and hands
 * the instances out through a. Lookup is a plain map get, so every call for a name returns the
 * same instance, and a name that was never put returns null. Each name BootTaskGraph passes has an
 * entry here; a name added there without a matching put here gets null from a.
 */
package com.brilevan.treasure.boot;

import com.taobao.android.job.core.task.e;
import com.taobao.android.job.core.task.g;

import java.util.HashMap;
import java.util.Map;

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
import app.boot.ThemeTask;
import app.boot.UpdateTask;

/**
 * 启动任务名称到任务实例的映射
 */
public class BootTaskRegistry implements g<String, Void> {

    /**
     * Double-brace initialization: an anonymous HashMap subclass is filled with twenty-six entries
     * in its instance initializer. The map is written only during construction and only read
     * afterwards. If two TASK_NAME values were ever equal, the later put would replace the earlier
     * task.
     */
    private final Map<String, e<String, Void>> tasks = new HashMap<String, e<String, Void>>() {{
        put(AppInitTask.TASK_NAME, new AppInitTask());
        put(AccsSetupTask.TASK_NAME, new AccsSetupTask());
        put(ServiceInitTask.TASK_NAME, new ServiceInitTask());
        put(LoginTask.TASK_NAME, new LoginTask());
        put(FeatureInitTask.TASK_NAME, new FeatureInitTask());
        put(SecurityInitTask.TASK_NAME, new SecurityInitTask());
        put(HomeConfigTask.TASK_NAME, new HomeConfigTask());
        put(StorageInitTask.TASK_NAME, new StorageInitTask());
        put(UpdateTask.TASK_NAME, new UpdateTask());
        put(StatisticsTask.TASK_NAME, new StatisticsTask());
        put(StatisticsInitTask.TASK_NAME, new StatisticsInitTask());
        put(ThemeTask.TASK_NAME, new ThemeTask());
        put(PedometerTask.TASK_NAME, new PedometerTask());
        put(ConfigLoadTask.TASK_NAME, new ConfigLoadTask());
        put(AccsConnectTask.TASK_NAME, new AccsConnectTask());
        put(PushTask.TASK_NAME, new PushTask());
        put(AccsDisconnectTask.TASK_NAME, new AccsDisconnectTask());
        put(ImageCacheTask.TASK_NAME, new ImageCacheTask());
        put(AppInitCheckTask.TASK_NAME, new AppInitCheckTask());
        put(AccsRefreshTask.TASK_NAME, new AccsRefreshTask());
        put(AppInitFallbackTask.TASK_NAME, new AppInitFallbackTask());
        put(CrashReportTask.TASK_NAME, new CrashReportTask());
        put(ServiceRegisterTask.TASK_NAME, new ServiceRegisterTask());
        put(ImageInitTask.TASK_NAME, new ImageInitTask());
        put(ServiceBindTask.TASK_NAME, new ServiceBindTask());
        put(MessageTask.TASK_NAME, new MessageTask());
    }};

    @Override
    public e<String, Void> a(String id) {
        return tasks.get(id);
    }

}
