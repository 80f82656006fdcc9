/*
 * Sends report content for a user id and reports the outcome through a callback.
 */
package app.boot;

public interface TraceReporter {
    void report(String uid,String content,ReportCallback reportResultListener);
}
