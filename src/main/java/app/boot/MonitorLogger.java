/*
 * A sink for monitor warnings and errors, identified by module and id.
 */
package app.boot;

public interface MonitorLogger {
    void warn(String module, String id, String targetId);

    void error(String module, String id, String error);

    void error(String module, String id, Throwable t);
}
