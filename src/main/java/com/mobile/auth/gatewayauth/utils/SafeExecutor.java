/*
 * Runs work either on a shared fixed-size thread pool or on the main thread's looper, and wraps
 * every entry point in catch-all blocks that pass failures to AuthLogger.crash instead of letting
 * them propagate. Task gives main-thread work a doWork, onError and onFinally shape. CrashSafeTask
 * installs its own uncaught-exception handler on the worker thread while doWork runs. That handler
 * routes failures into crash reporting and, when the task is built with a listener, sends a
 * TokenRet error JSON back on the main thread through post. The pool and the main handler are
 * static and shared by all callers.
 */
package com.mobile.auth.gatewayauth.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mobile.auth.gatewayauth.AuthLogger;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.manager.CrashManager;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SafeExecutor {

    /**
     * Core and maximum size both equal the processor count, so the pool never grows; with a queue
     * of 10, a task that finds every thread busy and the queue full is run by CallerRunsPolicy on
     * the submitting thread. For example, on a 4-core device the fifteenth concurrent submission
     * runs inline, possibly on the main thread.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
        Runtime.getRuntime().availableProcessors(), 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10),
        new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * Bound to the main looper when the class loads, so everything passed to post runs on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String buildErrorJson(Throwable throwable) {
        try {
            TokenRet ret = new TokenRet();
            // The error code is chosen from KeyUtils.useNewErrorCodes at call time, and the
            // message embeds the full trace from getStackTrace.
            ret.setCode(KeyUtils.useNewErrorCodes ? "600010" : "-10008");
            ret.setMsg("未知异常:" + getStackTrace(throwable));
            return ret.toJsonString();
        } catch (Throwable t) {
            try {
                AuthLogger.crash(t);
            } catch (Throwable e) {
                AuthLogger.crash(e);
            }
        }
        // Null is returned only when building or serialising the TokenRet itself throws.
        return null;
    }

    /**
     * Returns the pool's Future, or null if submission throws; a saturated pool does not throw
     * here, the task simply runs inline before this returns.
     */
    public static Future<?> submit(Runnable task) {
        try {
            return executor.submit(task);
        } catch (Throwable t) {
            try {
                AuthLogger.crash(t);
            } catch (Throwable e) {
                AuthLogger.crash(e);
            }
        }
        return null;
    }

    public static void post(Task t) {
        try {
            mainHandler.post(t);
        } catch (Throwable t2) {
            try {
                AuthLogger.crash(t2);
            } catch (Throwable e) {
                AuthLogger.crash(e);
            }
        }
    }

    /**
     * Unlike submit, this gives no handle back; failures inside doWork are covered by the
     * CrashSafeTask's own handler.
     */
    public static void execute(final CrashSafeTask t) {
        try {
            executor.execute(t);
        } catch (Throwable t2) {
            try {
                AuthLogger.crash(t2);
            } catch (Throwable e) {
                AuthLogger.crash(e);
            }
        }
    }

    /**
     * 获取异常栈信息
     */
    public static String getStackTrace(Throwable t) {
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            t.printStackTrace(printWriter);
            String errorInfo = writer.toString();
            writer.close();
            printWriter.close();
            return errorInfo;
        } catch (Exception e) {
            // Checked and runtime exceptions thrown while printing yield this fixed placeholder;
            // only Errors reach the next catch and end in null.
            return "ErrorInfoFromException";
        } catch (Throwable t2) {
            try {
                AuthLogger.crash(t2);
            } catch (Throwable e) {
                AuthLogger.crash(e);
            }
        }
        return null;
    }

    /**
     * 上报奔溃异常堆栈
     */
    private static void reportCrash(Thread thread, Throwable ex) {
        // Needs the Application from ReflectionUtils, and without it the trace is only logged.
        // With it, one random UUID is passed to both saveCrashLog and handleCrash, so the saved
        // entry and the handled crash share the same logId.
        try {
            Application application = ReflectionUtils.getApplication();
            if (null != application) {
                CrashManager crashManager = CrashManager.getInstance(application);
                String logId = UUID.randomUUID().toString();
                crashManager.saveCrashLog(thread.getName(), Log.getStackTraceString(ex), logId, true, "java");
                crashManager.handleCrash(thread, ex, logId);
            } else {
                LogUtils.logError(Log.getStackTraceString(ex));
            }
        } catch (Throwable t) {
            try {
                AuthLogger.crash(t);
            } catch (Throwable e) {
                AuthLogger.crash(e);
            }
        }
    }

    /**
     * 前台任务类
     */
    public abstract static class Task implements Runnable {

        @Override
        public void run() {
            // The inner try runs onError for any throw from doWork and runs onFinally in every
            // case; the outer try catches throws from onError or onFinally themselves, so nothing
            // escapes to the looper.
            try {
                try {
                    doWork();
                } catch (Throwable t) {
                    onError(t);
                } finally {
                    onFinally();
                }
            } catch (Throwable t) {
                try {
                    AuthLogger.crash(t);
                } catch (Throwable e) {
                    AuthLogger.crash(e);
                }
            }
        }

        protected abstract void doWork();

        protected abstract void onError(Throwable t);

        /**
         * Optional hook, empty by default, run after doWork whether or not it threw.
         */
        protected void onFinally() {
        }
    }

    public abstract static class CrashSafeTask implements Runnable {
        /**
         * Chosen once by whichever constructor runs; run installs it on whatever thread executes
         * the task.
         */
        private java.lang.Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

        /**
         * Without a listener, a failure is logged and reported on the thread where it happened,
         * and no callback is sent.
         */
        protected CrashSafeTask() {
            uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, final Throwable e) {
                    try {
                        LogUtils.logError("未知异常:" + getStackTrace(e));
                        reportCrash(thread, e);
                    } catch (Throwable t) {
                        try {
                            AuthLogger.crash(t);
                        } catch (Throwable ex) {
                            AuthLogger.crash(ex);
                        }
                    }
                }
            };
        }

        /**
         * With a listener, the crash is reported first, and then the listener's onTokenFailed
         * receives the error JSON on the main thread via post; a null listener falls back to
         * logging the trace there.
         */
        protected CrashSafeTask(final TokenResultListener listener) {
            uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, final Throwable e) {
                    try {
                        reportCrash(thread, e);
                        post(new Task() {

                            @Override
                            protected void doWork() {
                                try {
                                    if (listener != null) {
                                        listener.onTokenFailed(buildErrorJson(e));
                                    } else {
                                        LogUtils.logError(getStackTrace(e));
                                    }
                                } catch (Throwable t) {
                                    try {
                                        AuthLogger.crash(t);
                                    } catch (Throwable ex) {
                                        AuthLogger.crash(ex);
                                    }
                                }
                            }

                            // Left empty because doWork above already catches its own failures.
                            @Override
                            protected void onError(Throwable t) {
                            }
                        });
                    } catch (Throwable t) {
                        try {
                            AuthLogger.crash(t);
                        } catch (Throwable ex) {
                            AuthLogger.crash(ex);
                        }
                    }
                }
            };
        }

        @Override
        public void run() {
            try {
                // Installed on the current thread before doWork; the catch below also invokes this
                // same handler directly for anything doWork throws.
                Thread.currentThread().setUncaughtExceptionHandler(uncaughtExceptionHandler);
                doWork();
                // This line is reached only when doWork returns normally. If doWork throws, the
                // catch below passes the error to the handler and the handler stays set on the thread.
                Thread.currentThread().setUncaughtExceptionHandler(null);
            } catch (Throwable t) {
                try {
                    // The handler is called directly instead of rethrowing, so the exception never
                    // leaves run and reporting happens on this thread.
                    uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), t);
                } catch (Throwable ex) {
                    AuthLogger.crash(ex);
                }
            }
        }

        /**
         * Work to run on the pool; any throw is routed to the handler chosen at construction.
         */
        protected abstract void doWork();
    }
}
