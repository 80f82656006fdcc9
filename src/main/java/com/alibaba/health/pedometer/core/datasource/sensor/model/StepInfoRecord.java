/*
 * Holds one day's step state: the base, latest and abnormal counter readings, the derived counts
 * and the last shutdown time, serialized to compact JSON under short field names.
 * updateShutdownStatus stamps the shutdown time and reports a trace event. print builds a readable
 * form with long names, and transfer flattens the record into a map of short keys.
 */
package com.alibaba.health.pedometer.core.datasource.sensor.model;

import android.support.annotation.Keep;
import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Keep
public class StepInfoRecord {

    /**
     * base step with initial count
     */
    @JSONField(name = "bs")
    public StepSensorEvent baseStep;

    /**
     * step event with lasted count
     */
    @JSONField(name = "ls")
    public StepSensorEvent lastStep;

    /**
     * abnormal step event
     */
    @JSONField(name = "as")
    public StepSensorEvent abnormalStep;

    /**
     * total count
     */
    @JSONField(name = "dc")
    public int dailyCount;

    /**
     * device power shutdown time, 0 if none
     */
    @JSONField(name = "sd")
    public long shutdown;

    /**
     * base step offset.
     */
    @JSONField(name = "dco")
    public int dailyCountOffset;

    /**
     * base step change model
     */
    @JSONField(name = "bss")
    public int baseStepStrategy;

    /**
     * human readable date corresponding with this record.
     */
    @JSONField(name = "d")
    public String formatDate;

    @JSONField(name = "fdc")
    public int  finalDailyCount;

    @JSONField(name = "udc")
    public int  uploadedDailyCount;

    /**
     * Cache for the parsed formatDate. Once filled it is kept, so later changes to formatDate do
     * not show in getDate.
     */
    private Date mDate;

    public boolean hasShutdown() {
        return shutdown != 0;
    }

    /**
     * Also sends the previous shutdown time when one was recorded, then overwrites it with the
     * current time.
     */
    public void updateShutdownStatus() {
        Map<String, Object> params = new ArrayMap<>();
        if (hasShutdown()) {
            params.put("lastShutdownTime", shutdown);
        }
        shutdown = System.currentTimeMillis();
        params.put("shutdownTime", shutdown);
        UserTraceManager.onEvent("device_shout_down", params, 1);
    }

    /**
     * The annotation keeps this getter out of the JSON output. If parsing yields null, mDate stays
     * null and the next call parses again.
     */
    @JSONField(serialize = false)
    public Date getDate() {
        if (mDate == null) {
            mDate = TimeHelper.parseDate(formatDate);
        }
        return mDate;
    }

    public String print() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        sb.append("\"baseStep\":");
        sb.append(baseStep != null ? baseStep.print() :  "null");

        sb.append(",\"lastStep\":");
        sb.append(lastStep != null ? lastStep.print() :  "null");

        sb.append(",\"abnormalStep\":");
        sb.append(abnormalStep != null ? abnormalStep.print() : "null");

        sb.append(",\"dailyCount\":");
        sb.append(dailyCount);

        sb.append(",\"shutdown\":");
        // Writes true or false, not the shutdown time itself.
        sb.append(hasShutdown());

        sb.append(",\"dailyCountOffset\":");
        sb.append(dailyCountOffset);

        sb.append(",\"finalDailyCount\":");
        sb.append(finalDailyCount);

        sb.append(",\"uploadedDailyCount\":");
        sb.append(uploadedDailyCount);

        sb.append("}");
        return sb.toString();
    }

    public Map<String, Object> transfer() {
        Map<String, Object> params = new HashMap<>();

        params.put("dc", dailyCount);

        // Each nested event adds its count, sensor time and receive time under a shared prefix,
        // such as bs, bst and bsr. A null event leaves its three keys out entirely.
        if (baseStep != null) {
            params.put("bs", baseStep.count);
            params.put("bst", baseStep.timeInMillis);
            params.put("bsr", baseStep.receiveTimeMillis);
        }

        if (lastStep != null) {
            params.put("ls", lastStep.count);
            params.put("lst", lastStep.timeInMillis);
            params.put("lsr", lastStep.receiveTimeMillis);
        }

        if (abnormalStep != null) {
            params.put("as", abnormalStep.count);
            params.put("ast", abnormalStep.timeInMillis);
            params.put("asr", abnormalStep.receiveTimeMillis);
        }
        // As in print, only whether a shutdown was recorded is sent.
        params.put("sd", hasShutdown());

        params.put("dco", dailyCountOffset);

        params.put("bss", baseStepStrategy);

        params.put("d", formatDate);

        params.put("fdc", finalDailyCount);

        params.put("udc", uploadedDailyCount);

        return params;
    }
    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
