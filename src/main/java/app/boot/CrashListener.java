package app.boot;

import com.alibaba.motu.crashreporter.MotuCrashReporter;

/**
 * Told by the crash reporter about an uncaught error, after the report is written; logs it so the
 * error is in the app log next to the web container's lines.
 */
public class CrashListener implements MotuCrashReporter.CrashCaughtListener {

    @Override
    public void onCrashCaught(Thread thread, Throwable error) {
        AppLog.logError("CrashListener", "onCrashCaught: thread = " + (thread == null ? null : thread.getName()), error);
    }
}
