/*
 * Runs a task once on a Handler's looper (the main looper by default) after a delay, with
 * cancellation. schedule posts a wrapper that, while holding this object's lock, runs the task
 * only if cancel has not been called and marks it executed. cancel takes the same lock, so a
 * cancel and a task run never overlap. cancelIfPending tells the caller whether cancelling stopped
 * the task. Every method sends a throwable to CrashReporter instead of throwing it.
 */
package com.mobile.auth.gatewayauth;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public class DelayedAction {
    /**
     * Holds the posted wrapper so cancel can remove it from the handler; it is null before
     * schedule and after cancel.
     */
    private Runnable pendingTask;

    private AtomicBoolean executed;
    private volatile boolean cancelled;
    private long delayMillis;
    private Runnable task;
    private Handler handler;

    public DelayedAction(long delayMillis, Runnable task) {
        this(delayMillis, task, Looper.getMainLooper());
    }

    public DelayedAction(long delayMillis, Runnable task, Looper looper) {
        executed = new AtomicBoolean(false);
        cancelled = false;
        this.delayMillis = delayMillis;
        this.task = task;
        this.handler = new Handler(looper);
    }

    public void schedule() {
        try {
            // A null task or a delay of zero or less posts nothing, so the task never runs and
            // isExecuted stays false.
            if (this.task != null && this.delayMillis > 0L) {
                this.pendingTask = new Runnable() {
                    public void run() {
                        try {
                            // Because cancel also locks this instance, a cancel either finishes
                            // before this check or waits until the task returns.
                            synchronized (DelayedAction.this) {
                                if (!cancelled) {
                                    // The flag is set before the task runs, so a task that throws
                                    // still counts as executed.
                                    executed.set(true);
                                    DelayedAction.this.task.run();
                                }
                            }
                        } catch (Throwable e) {
                            try {
                                CrashReporter.report(e);
                            } catch (Throwable e1) {
                                CrashReporter.report(e1);
                            }
                        }
                    }
                };
                this.handler.postDelayed(this.pendingTask, this.delayMillis);
            }
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    public synchronized void cancel() {
        try {
            this.cancelled = true;
            if (this.pendingTask != null) {
                this.handler.removeCallbacks(this.pendingTask);
            }

            // With the task cleared, a later schedule call posts nothing.
            this.task = null;
            this.pendingTask = null;
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
            } catch (Throwable e1) {
                CrashReporter.report(e1);
            }
        }

    }

    public synchronized boolean cancelIfPending() {
        try {
            // The flag is read before cancelling. Cancelling before the delay ends returns true,
            // and cancelling after the task ran returns false.
            boolean executed = this.isExecuted();
            this.cancel();
            return !executed;
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
                return false;
            } catch (Throwable e1) {
                CrashReporter.report(e1);
                return false;
            }
        }
    }

    public boolean isExecuted() {
        try {
            return this.executed.get();
        } catch (Throwable e) {
            try {
                CrashReporter.report(e);
                return false;
            } catch (Throwable e1) {
                CrashReporter.report(e1);
                return false;
            }
        }
    }
}
