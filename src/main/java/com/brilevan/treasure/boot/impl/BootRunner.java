package com.brilevan.treasure.boot.impl;

import android.app.Application;

/**
 * Drives a scheduler's facade through the start: attach and bind at the application's create,
 * boot tasks when the first screen is idle, idle tasks after that, and the login and logout
 * groups.
 */
public class BootRunner {

    private final AbstractScheduler scheduler;

    BootRunner(AbstractScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void attachApplication(Application app) {
        scheduler.getFacade().onAppCreated(app);
    }

    public void bindApplication(Application app) {
        scheduler.getFacade().onAppCreateTail(app);
    }

    public void startBootTasks() {
        scheduler.getFacade().onBootFinished();
    }

    public void startIdleTasks() {
        scheduler.getFacade().onIdle();
    }

    public void onLogin() {
        scheduler.getFacade().onLogin();
    }

    public void onLogout() {
        scheduler.getFacade().onLogout();
    }
}
