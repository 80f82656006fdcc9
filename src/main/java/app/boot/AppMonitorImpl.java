/*
 * Forwards MonitorReporter calls unchanged to the AppMonitor SDK through one shared instance, with
 * registration, stat commits and counter commits each mapped to one SDK call.
 */
package app.boot;

import com.alibaba.mtl.appmonitor.AppMonitor;

import java.util.Map;
import java.util.Set;

/**
 * MonitorReporter over the monitor SDK: stats and counters go to AppMonitor.
 */
class AppMonitorImpl implements MonitorReporter {

    private static final AppMonitorImpl INSTANCE = new AppMonitorImpl();

    static AppMonitorImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void registerMeasures(String module, String point, Set<String> dimensions, Set<String> measures, boolean commitDetail) {
        // AppMonitor.register takes measures before dimensions, the reverse of this method's
        // parameter order, so the two sets are swapped on the way through.
        AppMonitor.register(module, point, measures, dimensions, commitDetail);
    }

    @Override
    public void reportStat(String module, String point, Map<String, String> dimensions, Map<String, Double> measures) {
        AppMonitor.Stat.commit(module, point, dimensions, measures);
    }

    @Override
    public void reportCounter(String module, String point, String arg, double value) {
        AppMonitor.Counter.commit(module, point, arg, value);
    }
}
