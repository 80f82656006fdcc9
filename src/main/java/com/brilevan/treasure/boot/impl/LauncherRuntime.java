package com.brilevan.treasure.boot.impl;

import android.app.Application;

import app.boot.AppLog;

/**
 * Records the start of the process: the application, its package, the process name and the
 * elapsed-realtime stamp at which the start began.
 */
public class LauncherRuntime {

    private static volatile Application application;
    private static volatile String packageName;
    private static volatile String processName;
    private static volatile long startElapsed;

    public static void start(Application app, String pkg, String process, long elapsed) {
        application = app;
        packageName = pkg;
        processName = process;
        startElapsed = elapsed;
        AppLog.logInfo("LauncherRuntime", "start: package = " + pkg + ", process = " + process
                + ", at " + elapsed);
    }
}
