// Stand-in for the APM SDK's globals: the application context and the monitor's two worker threads
// (async work and scheduled view checks).
package com.taobao.monitor.impl.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class MonitorGlobal {

    private static final MonitorGlobal INSTANCE = new MonitorGlobal();

    private volatile Context context;
    private Handler asyncHandler;
    private Handler scheduleHandler;

    public static MonitorGlobal instance() {
        return INSTANCE;
    }

    public MonitorGlobal setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        return this;
    }

    public Context getContext() {
        return context;
    }

    public synchronized Handler getAsyncHandler() {
        if (asyncHandler == null) {
            asyncHandler = start("apm-async");
        }
        return asyncHandler;
    }

    public synchronized Handler getScheduleHandler() {
        if (scheduleHandler == null) {
            scheduleHandler = start("apm-schedule");
        }
        return scheduleHandler;
    }

    static Handler start(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }
}
