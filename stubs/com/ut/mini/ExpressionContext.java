// Stand-in for the analytics SDK's dimension values an expression reads: a plain map.
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class ExpressionContext {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
