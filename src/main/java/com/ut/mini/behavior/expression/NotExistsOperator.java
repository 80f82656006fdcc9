/*
 * Negates the exists test under "!ek", passing only when the data value is null, as it is when the
 * key is absent from the data.
 */
package com.ut.mini.behavior.expression;

/**
 * 表达式NOT EXISTS逻辑运算
 */
class NotExistsOperator extends ExistsOperator {
    @Override
    public boolean test(Object value1, Object value2) {
        return !super.test(value1, value2);
    }

    @Override
    public String getSymbol() {
        return "!ek";
    }
}
