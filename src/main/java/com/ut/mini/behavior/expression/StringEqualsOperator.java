/*
 * Implements "eq" as case-sensitive string equality; NotEqualsOperator inherits and negates it.
 */
package com.ut.mini.behavior.expression;

/**
 * 表达式字符串相等逻辑运算。
 * 只有value1是字符串时才比较，null当成空字符串，区分大小写。
 */
class StringEqualsOperator extends Operator {
    @Override
    public boolean test(Object value1, Object value2) {
        // The same reference, including both values null, is equal before any conversion.
        if (value1 == value2) {
            return true;
        }

        if (value1 == null) {
            value1 = "";
        }

        if (value2 == null) {
            value2 = "";
        }

        // value1是字符串时，把两边都转成字符串后比较(区分大小写)
        if (value1 instanceof String) {
            String s1 = ExpressionUtils.toStr(value1);
            // value2 may be of any type and is turned into text, so "5" equals Integer 5, and null
            // data equals an empty expected string.
            String s2 = ExpressionUtils.toStr(value2);
            return s1.equals(s2);
        }

        return false;
    }

    public String getSymbol() {
        return "eq";
    }
}
