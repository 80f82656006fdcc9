/*
 * Base for the detection rules: subclasses supply ruleHit and getRuleName, while this class turns
 * remote config into time limits and on/off switches. Each threshold getter reads an hour count
 * from ConfigCenter and falls back to a built-in default when the value is empty or ConfigCenter
 * is missing. It then returns either an absolute timestamp relative to today's midnight or a plain
 * hour count. A rule is enabled only when its name maps to a config key whose value is the string
 * "true".
 */
package com.alibaba.health.pedometer.core.detector.rule;

import android.text.TextUtils;

import com.alibaba.health.pedometer.core.detector.DetectorData;
import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDetectRule {

    /**
     * Default hour counts, used when the matching config key is empty or ConfigCenter is missing.
     */
    protected static final long YESTERDAY_THRESHOLD_TIME = 4;
    protected static final long TODAY_TIME_10 = 10;
    protected static final long TODAY_TIME_18 = 18;
    protected static final long BETWEEN_INTERVAL = 5;
    /**
     * Each subclass returns one of these from getRuleName, and the names are the keys of
     * ruleConfigKeys.
     */
    protected static final String[] RULE_NAMES = new String[]{"rule_1", "rule_2", "rule_3", "rule_4"};

    public static final String STEP_YESTERDAY_THRESHOLD = "step_yesterday_detect_time";
    public static final String STEP_TODAY_10 = "step_today_detect_10";
    public static final String STEP_TODAY_18 = "step_today_detect_18";
    public static final String STEP_BETWEEN_INTERVAL = "step_between_interval_detect";

    public static final String STEP_DETECT_RULE1 = "step_detect_rule1";
    public static final String STEP_DETECT_RULE2 = "step_detect_rule2";
    public static final String STEP_DETECT_RULE3 = "step_detect_rule3";
    public static final String STEP_DETECT_RULE4 = "step_detect_rule4";
    /**
     * Static and refilled by every constructor with the same four entries, so repeated
     * construction leaves it unchanged.
     */
    private static final Map<String, String> ruleConfigKeys = new HashMap<>();

    public AbstractDetectRule() {
        ruleConfigKeys.put(RULE_NAMES[0], STEP_DETECT_RULE1);
        ruleConfigKeys.put(RULE_NAMES[1], STEP_DETECT_RULE2);
        ruleConfigKeys.put(RULE_NAMES[2], STEP_DETECT_RULE3);
        ruleConfigKeys.put(RULE_NAMES[3], STEP_DETECT_RULE4);
    }

    public abstract boolean ruleHit(DetectorData todayData, DetectorData yesterdayData, DetectorData beforeYesterdayData);

    public abstract String getRuleName();

    public boolean enabled() {
        return isConfigEnabled();
    }

    protected long getYesterdayThresholdTime() {
        long hours = YESTERDAY_THRESHOLD_TIME;
        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        if (configCenter != null) {
            String configValue = configCenter.getConfigWithCache(STEP_YESTERDAY_THRESHOLD, "");
            if (!TextUtils.isEmpty(configValue)) {
                // A non-numeric value throws NumberFormatException out of the rule.
                hours = Integer.valueOf(configValue);
            }
        }
        // With the default 4, this is 20:00 on the day before.
        return TimeHelper.getZeroTimeOfToday() - (hours * 3600000L);
    }

    protected long getTodayTime_10() {
        long hours = TODAY_TIME_10;
        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        if (configCenter != null) {
            String configValue = configCenter.getConfigWithCache(STEP_TODAY_10, "");
            if (!TextUtils.isEmpty(configValue)) {
                hours = Integer.valueOf(configValue);
            }
        }
        // The default 10 gives 10:00 today; a config value of "9" gives midnight plus 9 * 3600000
        // ms, that is 09:00.
        return TimeHelper.getZeroTimeOfToday() + (hours * 3600000L);
    }

    protected long getTodayTime_18() {
        long hours = TODAY_TIME_18;
        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        if (configCenter != null) {
            String configValue = configCenter.getConfigWithCache(STEP_TODAY_18, "");
            if (!TextUtils.isEmpty(configValue)) {
                hours = Integer.valueOf(configValue);
            }
        }
        // The default 18 gives 18:00 today.
        return TimeHelper.getZeroTimeOfToday() + (hours * 3600000L);
    }

    /**
     * The least gap between two js_api samples, in hours; the default is 5.
     */
    protected long getBetweenInterval() {
        long hours = BETWEEN_INTERVAL;
        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        if (configCenter != null) {
            String configValue = configCenter.getConfigWithCache(STEP_BETWEEN_INTERVAL, "");
            if (!TextUtils.isEmpty(configValue)) {
                hours = Integer.valueOf(configValue);
            }
        }
        // Returned in hours, not milliseconds; callers multiply by 3600000L.
        return hours;
    }

    private boolean isConfigEnabled() {
        ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
        if (null == configCenter) {
            return false;
        }
        // Looks up the config key for this rule's name.
        String configApi = ruleConfigKeys.get(getRuleName());
        String configValue = configCenter.getConfigWithCache(configApi, null);
        // Without ConfigCenter every rule is off; the comparison is case-sensitive, so "TRUE" or a
        // missing value also means off.
        return "true".equals(configValue);
    }

}
