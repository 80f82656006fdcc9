package app.boot;

/**
 * Told how a trace report ended.
 */
public interface ReportCallback {
    void onResult(boolean success, String detail);
}
