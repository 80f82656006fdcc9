/*
 * Creates worker threads named Health-<name>-<n> and wraps each task so that any Throwable it
 * throws is logged and reported as a pedometer_error trace event instead of escaping the thread.
 */
package com.alibaba.health.pedometer.core.proxy.impl;

import android.support.annotation.NonNull;

import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkThreadFactory implements ThreadFactory {
    /**
     * This is a per-factory sequence starting at 1, so a factory built with "step" yields
     * Health-step-1, then Health-step-2, and getAndIncrement keeps the numbers unique across
     * concurrent callers.
     */
    private  AtomicInteger counter = new AtomicInteger(1);
    public static final String PREFIX = "Health-";
    private String threadName;

    public WorkThreadFactory(String name){
        this.threadName = name;
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        return new Thread(new SafeRunnable(threadName,r),PREFIX+threadName+"-"+counter.getAndIncrement());
    }

    /**
     * 此处监听所有新起线程的异常，防止线程crash引起整个进程崩溃
     */
    public static class SafeRunnable implements Runnable{
        private Runnable runnable;
        private String threadType;
        public SafeRunnable(String threadType, Runnable runnable){
            this.runnable = runnable;
            this.threadType = threadType;
        }
        @Override
        public void run() {
            try{
                runnable.run();
            }catch (Throwable throwable){
                HealthLogger.e("HealthPedometer#WorkThreadFactory", "WorkThreadFactory run error: ",throwable);
                Map<String, Object> properties = new HashMap<>();
                properties.put("error", throwable);
                // threadType is the factory's name, so a report shows which factory's thread
                // failed.
                properties.put("threadType", threadType);
                UserTraceManager.onEvent("pedometer_error", properties, 0);
            }
        }
    }
}
