package com.brilevan.treasure.boot.impl;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import app.boot.AppLog;

/**
 * A thread pool for boot tasks: named daemon threads that end when idle for the keep-alive time.
 * A task that ends with an uncaught error is offered to the event handler, and logged when the
 * handler does not take it.
 */
public class BootExecutor extends ThreadPoolExecutor {

    public interface EventHandler {
        boolean handle(@NonNull ExecutorEvent event);
    }

    private final String name;
    private final EventHandler handler;

    BootExecutor(final String name, int coreSize, int maxSize, int keepAliveSeconds, EventHandler handler) {
        super(Math.max(coreSize, maxSize), Math.max(coreSize, maxSize), keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger();

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        this.name = name;
        this.handler = handler;
        allowCoreThreadTimeOut(true);
    }

    public String getName() {
        return name;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (t == null) {
            return;
        }
        if (handler == null || !handler.handle(new ExecutorEvent(name, r, t))) {
            AppLog.logError("BootExecutor", name + ": task failed", t);
        }
    }
}
