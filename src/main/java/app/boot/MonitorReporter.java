/*
 * Declares three reporting calls: registering a point's dimension and measure names, committing
 * one stat with values for them, and adding one counter value.
 */
package app.boot;

import java.util.Map;
import java.util.Set;

/**
 * Where the thread pools send their performance figures.
 */
interface MonitorReporter {

    void registerMeasures(String module, String point, Set<String> dimensions, Set<String> measures, boolean commitDetail);

    void reportStat(String module, String point, Map<String, String> dimensions, Map<String, Double> measures);

    void reportCounter(String module, String point, String arg, double value);
}
