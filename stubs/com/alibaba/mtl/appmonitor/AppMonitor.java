// Stand-in for the performance-monitor SDK: counters are summed and stats counted in memory (no server).
package com.alibaba.mtl.appmonitor;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppMonitor {

    private static final Map<String, Set<String>> REGISTERED_MEASURES = new ConcurrentHashMap<>();

    /**
     * Only the measures are kept, under "module/point", and a second register of the same point
     * replaces them; the dimensions and commitDetail are ignored, whereas the SDK registers both
     * the measure and the dimension sets for the point.
     */
    public static void register(String module, String point, Set<String> measures, Set<String> dimensions, boolean commitDetail) {
        REGISTERED_MEASURES.put(module + "/" + point, measures);
    }

    public static class Stat {

        private static final Map<String, Integer> COMMITS = new ConcurrentHashMap<>();

        /**
         * Only the number of commits per module/point is kept; the dimension and measure values
         * are dropped, whereas the SDK records them for upload.
         */
        public static synchronized void commit(String module, String point, Map<String, String> dimensions, Map<String, Double> measures) {
            String key = module + "/" + point;
            Integer old = COMMITS.get(key);
            COMMITS.put(key, old == null ? 1 : old + 1);
        }
    }

    public static class Counter {

        private static final Map<String, Double> VALUES = new ConcurrentHashMap<>();

        public static void commit(String module, String point, double value) {
            commit(module, point, null, value);
        }

        /**
         * The arg is ignored here; only the values are summed per module/point, while the SDK
         * records the arg with the counter.
         */
        public static synchronized void commit(String module, String point, String arg, double value) {
            String key = module + "/" + point;
            Double old = VALUES.get(key);
            VALUES.put(key, old == null ? value : old + value);
        }

        public static double getValue(String module, String point) {
            Double value = VALUES.get(module + "/" + point);
            return value == null ? 0 : value;
        }
    }
}
