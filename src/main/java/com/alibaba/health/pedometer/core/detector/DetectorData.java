/*
 * One day's detection result, serialized by fastjson with short field names; isAvailable holds "0"
 * for abnormal and "1" for normal.
 */
package com.alibaba.health.pedometer.core.detector;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DetectorData {

    @JSONField(name = "t")
    public long timeInMills;

    @JSONField(name = "ia")
    public String isAvailable;

    @JSONField(name = "fd")
    public String formatDate;

    @JSONField(name = "lsc")
    public int lastStepCount;

    @JSONField(name = "md")
    public List<DetectorMetaData> metaDataList;


    public void setDetectAbnormal() {
        isAvailable = "0";
    }

    public void setDetectNormal() {
        isAvailable = "1";
    }

    /**
     * A null value or any value other than "0" reads as not abnormal.
     */
    public boolean getDetectAbnormal() {
        return "0".equals(isAvailable);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
