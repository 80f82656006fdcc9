/*
 * Negates "in" under "!in", so a null or non-String data value, a non-List expected value or an
 * empty pattern list all yield true.
 */
package com.ut.mini.behavior.expression;

/**
 * 表达式NOT in逻辑运算
 */
class NotInOperator extends InOperator {
    @Override
    public boolean test(Object value1, Object value2) {
        return !super.test(value1, value2);
    }

    @Override
    public String getSymbol() {
        return "!in";
    }
}
