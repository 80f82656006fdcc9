package com.brilevan.treasure.boot.impl;

import android.text.TextUtils;

import app.boot.AppInfo2;
import app.boot.DefaultScheduler;
import app.boot.EmptyScheduler;
import app.boot.MainScheduler;

/**
 * The scheduler of this process: the main process runs the boot task groups (MainScheduler), the
 * app's other processes run none (EmptyScheduler), and a process whose name is unknown gets the
 * default facade that runs none either (DefaultScheduler).
 */
public class JobScheduler {

    private final String processName;
    private final SchedulerSettings settings;
    private final AbstractScheduler scheduler;
    private final BootRunner runner;

    private JobScheduler(String processName, SchedulerSettings settings, AbstractScheduler scheduler) {
        this.processName = processName;
        this.settings = settings;
        this.scheduler = scheduler;
        this.runner = new BootRunner(scheduler);
    }

    public static JobScheduler create(String processName, SchedulerSettings settings) {
        BootContext bootContext = new BootContext(settings);
        AbstractScheduler scheduler;
        if (TextUtils.equals(processName, AppInfo2.MAIN_PROCESS_NAME)) {
            scheduler = new MainScheduler(bootContext);
        } else if (TextUtils.isEmpty(processName)) {
            scheduler = new DefaultScheduler(bootContext);
        } else {
            scheduler = new EmptyScheduler(bootContext);
        }
        return new JobScheduler(processName, settings, scheduler);
    }

    public BootRunner getBootRunner() {
        return runner;
    }

    /**
     * Lets the scheduler get ready before the first group runs.
     */
    public void prepare() {
        scheduler.schedule();
    }

    @Override
    public String toString() {
        return "JobScheduler{name = " + settings.getName() + ", process = " + processName
                + ", scheduler = " + scheduler.getClass().getSimpleName() + ", completed = "
                + settings.taskGroups + "}";
    }
}
