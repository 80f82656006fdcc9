/*
 * Base for the ordering operators: test passes both values to compareValues, which coerces them by
 * the expected value's type and calls back one of the three compare overloads. Subclasses supply
 * those overloads and use the sign helpers to read compareTo results.
 */
package com.ut.mini.behavior.expression;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 表达式数字比较逻辑运算
 */
abstract class NumericComparisonOperator extends Operator {
    @Override
    public boolean test(Object value, Object expected) throws ExpressionException {
        return ExpressionUtils.compareValues(value, expected, this);
    }

    public abstract boolean compare(double left, double right);

    protected boolean isNegative(int i) {
        return i < 0;
    }

    public abstract boolean compare(BigDecimal left, BigDecimal right);

    public abstract boolean compare(BigInteger left, BigInteger right);

    protected boolean isZero(int i) {
        return i == 0;
    }

    protected boolean isPositive(int i) {
        return i > 0;
    }
}
