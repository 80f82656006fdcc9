package com.mobile.auth.gatewayauth;

/**
 * Crash log of the gateway helpers: hands a throwable to CrashReporter and never throws itself.
 */
public class AuthLogger {

    public static void crash(Throwable throwable) {
        try {
            CrashReporter.report(throwable);
        } catch (Throwable ignored) {
            // Reporting is best effort; the caller is already handling a failure.
        }
    }
}
