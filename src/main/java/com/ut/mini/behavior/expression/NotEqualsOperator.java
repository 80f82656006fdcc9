/*
 * Negates "eq" under the symbol "!eq"; e.g. a data value of Integer 5 against "5" is not a String,
 * so "eq" fails and this passes.
 */
package com.ut.mini.behavior.expression;

/**
 * 表达式!=逻辑运算
 */
class NotEqualsOperator extends StringEqualsOperator {
    @Override
    public boolean test(Object value1, Object value2) {
        return !super.test(value1, value2);
    }

    @Override
    public String getSymbol() {
        return "!eq";
    }
}
