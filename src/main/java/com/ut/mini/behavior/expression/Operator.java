package com.ut.mini.behavior.expression;

/**
 * 表达式逻辑运算的基类：一个符号和一个测试。
 */
public abstract class Operator {

    /**
     * Tests the looked-up value against the expected value of a condition.
     */
    public abstract boolean test(Object value1, Object value2) throws ExpressionException;

    /**
     * The symbol a condition names this operator by, e.g. "eq" or ">=".
     */
    public abstract String getSymbol();
}
