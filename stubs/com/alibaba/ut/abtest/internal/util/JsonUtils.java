// Stand-in for the A/B SDK's JSON helper: maps text to a bean, null when the text is not valid.
package com.alibaba.ut.abtest.internal.util;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            UTLog.warn("JsonUtils", "bad json: " + e);
            return null;
        }
    }
}
