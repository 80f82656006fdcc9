/*
 * Implements ">": identical references, including both null, fail because nothing exceeds itself;
 * a single null fails; any other pair goes through compareValues.
 */
package com.ut.mini.behavior.expression;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 表达式大于逻辑运算
 */
class GreaterThanOperator extends NumericComparisonOperator {
    @Override
    public boolean test(Object value, Object expected) throws ExpressionException {
        if (value == expected) {
            return false;
        }

        if (value == null || expected == null) {
            return false;
        }

        return super.test(value, expected);
    }

    @Override
    public boolean compare(BigDecimal value, BigDecimal expected) {
        // Only a positive compareTo sign passes, so equal values such as 2.50 and 2.5 give zero
        // and fail.
        return isPositive(value.compareTo(expected));
    }

    @Override
    public boolean compare(BigInteger value, BigInteger expected) {
        return isPositive(value.compareTo(expected));
    }

    public String getSymbol() {
        return ">";
    }

    @Override
    public boolean compare(double value, double expected) {
        return value > expected;
    }
}
