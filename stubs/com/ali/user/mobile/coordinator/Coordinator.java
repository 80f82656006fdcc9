// Stand-in for the sign-in SDK's task coordinator: owns the SDK's default thread pool, made on
// first use (only the member the app calls; written by core for TaskScheduleService).
package com.ali.user.mobile.coordinator;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Coordinator {

    private static ThreadPoolExecutor defaultExecutor;

    public static synchronized ThreadPoolExecutor getDefaultThreadPoolExecutor() {
        if (defaultExecutor == null) {
            defaultExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            defaultExecutor.allowCoreThreadTimeOut(true);
        }
        return defaultExecutor;
    }
}
