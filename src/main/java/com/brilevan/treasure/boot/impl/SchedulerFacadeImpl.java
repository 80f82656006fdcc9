/*
 * All six SchedulerFacade callbacks have empty bodies, and the context passed to the two
 * app-create callbacks is ignored.
 */
package com.brilevan.treasure.boot.impl;

import android.content.Context;

/**
 * A facade that runs nothing at any moment.
 */
public class SchedulerFacadeImpl implements SchedulerFacade {

    @Override
    public void onAppCreated(Context app) {
    }

    @Override
    public void onAppCreateTail(Context app) {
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
