/*
 * Implements "in": the data string matches if it fits any pattern in the expected list. A pattern
 * with both a leading and a trailing % means contains, a leading % alone means ends-with, a
 * trailing % alone means starts-with, and anything else means exact equality, all case-sensitive.
 */
package com.ut.mini.behavior.expression;

import java.util.List;

import app.boot.Logger;

/**
 * 表达式in逻辑运算
 */
class InOperator extends Operator {
    @Override
    public boolean test(Object value1, Object value2) {
        // 支持后缀匹配、前缀匹配和包含匹配。
        if (value1 == null) {
            return false;
        }
        // 只匹配String类型的检测对象
        if (!(value1 instanceof String)) {
            return false;
        }
        String toCompare = (String) value1;

        // The expected value must be a List, so an array or a single pattern string gives false.
        if (!(value2 instanceof List)) {
            return false;
        }

        List matchElements = null;
        try {
            matchElements = (List) value2;
        } catch (Exception e) {
            Logger.logWarning("InOperator", e, new Object[0]);
            return false;
        }

        if (matchElements == null || matchElements.size() <= 0) {
            return false;
        }

        for (String item : (List<String>) matchElements) {
            // 当传过来的是前缀或后缀的时候，需要拆分
            if (item.length() > 1 && item.startsWith("%") && item.endsWith("%")) {
                item = item.substring(1, item.length() - 1);
                if (toCompare.contains(item)) {
                    return true;
                }
            } else if (item.startsWith("%")) {
                item = item.substring(1);
                if (toCompare.endsWith(item)) {
                    return true;
                }
            } else if (item.endsWith("%")) {
                item = item.substring(0, item.length() - 1);
                if (toCompare.startsWith(item)) {
                    return true;
                }
            } else {
                if (toCompare.equals(item)) {
                    return true;
                }
            }
        }

        return false;
    }

    public String getSymbol() {
        return "in";
    }
}
