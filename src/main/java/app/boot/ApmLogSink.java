package app.boot;

/**
 * Where the monitors' trace lines go: a page or tag name and the values to log.
 */
public interface ApmLogSink {
    void log(String pageName, Object... input);
}
