/*
 * Maps the short keys used in rule expressions to log field names, using a fixed table that a
 * lazily created singleton builds once; getDataKey falls back to the key itself, so callers may
 * pass either an alias or a real field name.
 */
package com.ut.mini.behavior.data;

import com.alibaba.analytics.core.model.LogField;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据Key映射器
 * 用于把字典里的key映射成日志字段名。
 */
public class DataKeyMapper {
    /**
     * Holds five aliases, each mapped to a log field name; the constructor wraps it read-only and
     * no other reference to the underlying map remains.
     */
    private Map<String, String> keyMap;

    public static DataKeyMapper getInstance() {
        return InstanceHolder.instance;
    }

    private DataKeyMapper() {
        // dictionary key: description
        // eid: event id，事件ID
        // pg: page，埋点页面
        // arg1: 参数1
        // arg2: 参数2
        // arg3: 参数3
        Map<String, String> tmpMap = new HashMap<String, String>();

        tmpMap.put("eid", LogField.EVENTID.toString());
        tmpMap.put("pg", LogField.PAGE.toString());
        tmpMap.put("arg1", LogField.ARG1.toString());
        tmpMap.put("arg2", LogField.ARG2.toString());
        tmpMap.put("arg3", LogField.ARG3.toString());
        keyMap = Collections.unmodifiableMap(tmpMap);
    }

    /**
     * 根据字典里的key获取真实的key
     *
     * @param dictionaryKey 字典里的key
     * @return 真实的key，没有映射时返回原key
     */
    public String getDataKey(String dictionaryKey) {
        String realKey = keyMap.get(dictionaryKey);
        // A key with no entry, null included, is returned unchanged; e.g. "pg" becomes the page
        // field name while "foo" stays "foo".
        if(realKey == null || realKey.length() == 0){
            return dictionaryKey;
        }

        return realKey;
    }

    /**
     * The JVM creates the instance on the first getInstance call, and class initialization runs
     * only once, even across threads.
     */
    private static class InstanceHolder {
        private static DataKeyMapper instance = new DataKeyMapper();
    }
}
