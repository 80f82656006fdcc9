// Stand-in for the crash reporter SDK: once enabled, an uncaught error is written to
// files/crash/<time>.txt and handed to the caught listener, then to the handler that was there
// before. The user nick goes into each report.
package com.alibaba.motu.crashreporter;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * A stub crash reporter: enable chains a default uncaught-exception handler that writes key,
 * version, nick, thread and stack trace to a timestamped file under files/crash, calls the
 * listener, then the previous handler; unlike the real SDK, it uploads nothing.
 */
public class MotuCrashReporter {

    public interface CrashCaughtListener {
        void onCrashCaught(Thread thread, Throwable error);
    }

    private static final MotuCrashReporter INSTANCE = new MotuCrashReporter();

    private volatile File crashDir;
    private volatile String appKey;
    private volatile String appVersion;
    private volatile String userNick = "";
    private volatile CrashCaughtListener listener;
    private boolean handlerInstalled;

    public static MotuCrashReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void enable(Context context, String appKey, String appVersion) {
        this.crashDir = new File(context.getFilesDir(), "crash");
        this.appKey = appKey;
        this.appVersion = appVersion;
        if (handlerInstalled) {
            return;
        }
        handlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                report(thread, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    public void setUserNick(String nick) {
        userNick = nick == null ? "" : nick;
    }

    public void setCrashCaughtListener(CrashCaughtListener crashCaughtListener) {
        listener = crashCaughtListener;
    }

    private void report(Thread thread, Throwable error) {
        try {
            File dir = crashDir;
            if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
                FileWriter writer = new FileWriter(new File(dir, System.currentTimeMillis() + ".txt"));
                try {
                    writer.write("appKey=" + appKey + "\nversion=" + appVersion + "\nuser=" + userNick
                            + "\nthread=" + thread.getName() + "\n" + Log.getStackTraceString(error));
                } finally {
                    writer.close();
                }
            }
        } catch (Exception ignored) {
        }
        CrashCaughtListener l = listener;
        if (l != null) {
            l.onCrashCaught(thread, error);
        }
    }
}
