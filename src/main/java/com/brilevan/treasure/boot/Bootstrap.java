/*
 * Drives app startup. The constructor builds a job scheduler from the task groups,
 * BootTaskRegistry, BootTaskGraph and a result handler, and creates a BootListener that it shares
 * with a login broadcast register. attach starts LauncherRuntime. onAppCreate wires login events
 * to the scheduler's boot runner, and in the main process sets a boot-finished callback that
 * starts boot tasks and later idle tasks. The runner gets the Application either in onAppCreate,
 * when the app was provisioned at construction, or later in onProvisioned.
 */
package com.brilevan.treasure.boot;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.brilevan.treasure.base.app.ProvisionState;
import com.brilevan.treasure.base.service.ServiceContext;
import com.brilevan.treasure.base.service.basic.TaskScheduler;
import com.brilevan.treasure.boot.impl.JobScheduler;
import com.brilevan.treasure.boot.impl.LauncherRuntime;
import com.brilevan.treasure.boot.impl.SchedulerSettings;
import com.brilevan.treasure.boot.impl.TaskGroups;
import com.brilevan.treasure.boot.impl.TaskResultHandler;
import com.ut.device.UTDevice;

import java.util.concurrent.TimeUnit;

import app.boot.AppContext;
import app.boot.AppLog;
import app.boot.ProcessUtils;

/**
 * APP 启动入口
 */
public class Bootstrap {

    /**
     * Read once in the constructor; onProvisioned does not update it.
     */
    private boolean provisioned;

    private JobScheduler scheduler;
    private BootListener bootListener;
    private LoginBroadcastRegister loginRegister;

    public Bootstrap(Context hostContext) {
        this.provisioned = ProvisionState.isProvisioned();
        initialize(hostContext);
    }

    private void initialize(Context context) {
        final String processName = ProcessUtils.getProcessName(context);
        final TaskGroups taskGroups = new TaskGroups();
        final BootTaskRegistry taskRegistry = new BootTaskRegistry();
        final TaskResultHandler<String, Void> resultHandler = new TaskResultHandler<>();
        final BootTaskGraph taskGraph = new BootTaskGraph();
        scheduler = JobScheduler.create(processName, new SchedulerSettings.Builder(taskGroups, taskRegistry, taskGraph).
                withName("default").withResultHandler(resultHandler).build());

        bootListener = new BootListener();
        // loginRegister reads bootListener's ready flag to decide whether a login success is the
        // first one after boot.
        loginRegister = new LoginBroadcastRegister(bootListener);

        AppLog.setDebugEnabled(AppContext.getInstance().isDebugEnabled());
        AppLog.logInfo("Bootstrap", "bindApp: mIsProvisioned = " + provisioned + ", processName = " + processName +
                ", scheduler = " + scheduler);
    }

    public void attach(Application host) {
        AppLog.logInfo("Bootstrap", "attachBaseContext: start.");
        UTDevice.setCollectDelayTime(60 * 1000);
        final long startTs = SystemClock.elapsedRealtime();
        LauncherRuntime.start(host, "com.brilevan.treasure", ProcessUtils.getProcessName(host), startTs);

        long now = SystemClock.elapsedRealtime();
        AppLog.logInfo("Bootstrap", "attachBaseContext: cost " + (now - startTs) + " ms.");
    }

    public void onAppCreate(Application host) {
        AppLog.logInfo("Bootstrap", "onCreate: start: mIsProvisioned = " + provisioned);

        final long startTs = SystemClock.elapsedRealtime();

        // The login receiver and listener exist only in the main process. Types 1 and 2 both call
        // onLogin, so a first login after boot, which delivers 1 then 2, calls onLogin twice; type
        // 3 calls onLogout.
        if (ProcessUtils.isMainProcess(host)) {
            loginRegister.setLoginReceiverEnabled(true, host);
            loginRegister.listener = new LoginBroadcastRegister.LoginListener() {
                @Override
                public void onLoginEvent(int type) {
                    switch (type) {
                        case 1:
                        case 2:
                            scheduler.getBootRunner().onLogin();
                            break;
                        case 3:
                            scheduler.getBootRunner().onLogout();
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        // When already provisioned, attach and bind happen now; an unprovisioned start leaves both
        // to onProvisioned.
        if (provisioned) {
            scheduler.getBootRunner().attachApplication(host);
            scheduler.getBootRunner().bindApplication(host);
            if (ProcessUtils.isMainProcess(host)) {
                bootListener.register(host);
            }
        }
        // Set for an unprovisioned start too: onProvisioned registers the listener later.
        if (ProcessUtils.isMainProcess(host)) {
                bootListener.callback = new BootListener.Callback() {
                    @Override
                    public void onBootFinished(boolean isAccurate) {
                        AppLog.logInfo("Bootstrap", "onBootFinished: isAccurate = " + isAccurate);
                        // An inaccurate finish starts nothing. Otherwise boot tasks start at once
                        // and idle tasks 6000 ms later through the TaskScheduler service, which
                        // must already be registered or described in ServiceManagerImpl.
                        if (isAccurate) {
                            scheduler.getBootRunner().startBootTasks();
                            ServiceContext.getInstance().getService(TaskScheduler.class).scheduleWithDelay(new Runnable() {
                                @Override
                                public void run() {
                                    scheduler.getBootRunner().startIdleTasks();
                                }
                            }, 6000, TimeUnit.MILLISECONDS);
                        }
                    }
                };
        }

        long now = SystemClock.elapsedRealtime();
        AppLog.logInfo("Bootstrap", "onCreate: cost " + (now - startTs) + " ms.");
    }

    /**
     * Handles a start that was not provisioned: it prepares the scheduler, attaches and binds the
     * Application, marks AppContext provisioned and registers bootListener, here without the
     * main-process check that onAppCreate applies.
     */
    public void onProvisioned(Application host) {
        AppLog.logInfo("Bootstrap", "onProvisioned: appContext = " + host);

        scheduler.prepare();
        scheduler.getBootRunner().attachApplication(host);
        scheduler.getBootRunner().bindApplication(host);

        scheduler.getBootRunner();

        AppContext.getInstance().markProvisioned();

        bootListener.register(host);
    }

}
