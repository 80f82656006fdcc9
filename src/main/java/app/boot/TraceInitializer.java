/*
 * Hooks trace setup into application start with a commander.
 */
package app.boot;

import android.app.Application;

public interface TraceInitializer {
    void init(Application application,TraceCommander traceCommander);
}
