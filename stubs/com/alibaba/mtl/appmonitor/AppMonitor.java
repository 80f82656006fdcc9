// Stand-in for the performance-monitor SDK: counters are summed in memory (no server).
package com.alibaba.mtl.appmonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMonitor {

    public static class Counter {

        private static final Map<String, Double> VALUES = new ConcurrentHashMap<>();

        public static void commit(String module, String point, double value) {
            commit(module, point, null, value);
        }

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
