/*
 * Tests that the data value is non-null under the symbol "ek"; the expected value is ignored and
 * an empty string counts as present.
 */
package com.ut.mini.behavior.expression;

/**
 * 表达式EXISTS逻辑运算
 */
class ExistsOperator extends Operator {
    public String getSymbol() {
        return "ek";
    }

    @Override
    public boolean test(Object value1, Object value2) {
        return value1 != null;
    }
}
