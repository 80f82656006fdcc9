/*
 * Lifecycle contract for something that can be started and stopped, implemented by
 * ViewVisibilityPoller.
 */
package app.boot;

public interface Trackable {
    void start();

    void stop();
}
