package com.brilevan.treasure.boot.impl;

import android.content.Context;

/**
 * The moments of the application's start at which a scheduler runs its task groups.
 */
public interface SchedulerFacade {

    void onAppCreated(Context app);

    void onAppCreateTail(Context app);

    void onBootFinished();

    void onIdle();

    void onLogin();

    void onLogout();
}
