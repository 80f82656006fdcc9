/*
 * Holds one day's step record and serializes it with short JSON keys: a map of step counts per
 * source, the day as formatted text, the last update time, and the highest total seen together
 * with the source that reported it. update merges new per-source values and only ever raises the
 * daily total. getDate parses the stored day once and caches it, and the getters marked
 * serialize=false keep derived values out of the JSON.
 */
package com.alibaba.health.pedometer.core.datasource.agent;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class StepDataSet {
    public static StepDataSet create() {
        StepDataSet set = new StepDataSet();
        set.mStepInfo = new JSONObject();
        set.formatDate = TimeHelper.getTodayByDate();
        return set;
    }

    private Date parsedDate;

    @JSONField(name = "c")
    public JSONObject mStepInfo;
    @JSONField(name = "d")
    public String formatDate;
    @JSONField(name = "t")
    public long timeInMills;
    @JSONField(name = "dc")
    public int mCount;
    @JSONField(name = "s")
    public String mSource;

    public StepDataSet() {
    }


    public void update(String source, Map<String, Object> mStepInfo, int totalCount) {
        this.timeInMills = System.currentTimeMillis();
        // The timestamp advances even when nothing is merged, and an empty map also skips the
        // total check, so totalCount is ignored in that case.
        if (mStepInfo == null || mStepInfo.isEmpty() || this.mStepInfo == null) return;

        for (String key : mStepInfo.keySet()) {
            this.mStepInfo.put(key, mStepInfo.get(key));
        }
        // Keeps the maximum. With mCount at 500, a call with 480 changes nothing, while a call
        // with 620 sets mCount to 620 and records that source.
        if (this.mCount < totalCount) {
            this.mCount = totalCount;
            this.mSource = source;
        }
    }

    @JSONField(serialize = false)
    public Date getDate() {
        if (parsedDate == null) {
            parsedDate = TimeHelper.parseDate(formatDate);
        }
        return parsedDate;
    }

    public int query(String source) {
        if (mStepInfo == null) return 0;
        Object value = mStepInfo.get(source);
        if (value == null) return 0;
        // Stored values must be Integers, because any other type makes this cast throw.
        return (Integer) value;
    }

    @JSONField(serialize = false)
    public Set<String> getStepSources() {
        if (mStepInfo == null) return null;
        return mStepInfo.keySet();
    }

    public int getDailyCount() {
        return mCount;
    }

    @JSONField(serialize = false)
    public String getSource() {
        return mSource;
    }

    @Override
    public String toString() {
        return "{" +
                "\"source\":" + mSource +
                ",\"step_info\":" + mStepInfo +
                ",\"timeInMills\":" + timeInMills +
                '}';
    }
}
