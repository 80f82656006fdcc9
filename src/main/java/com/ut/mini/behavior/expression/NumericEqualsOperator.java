/*
 * Implements "==" as numeric equality, coercing both sides by the expected value's type as
 * compareValues does, except that integral values compare as longs rather than doubles.
 */
package com.ut.mini.behavior.expression;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 表达式数字相等逻辑运算
 */
class NumericEqualsOperator extends Operator {
    @Override
    public boolean test(Object value1, Object value2) {
        // Either side being null fails, so a key missing from the data never equals anything.
        if (value1 == null || value2 == null) {
            return false;
        }

        // value2's type picks the path, as in compareValues. BigDecimal values compare by
        // numeric value, ignoring scale, so 1.0 equals 1.00.
        if (ExpressionUtils.isBigDecimal(value2)) {
            return ((BigDecimal) ExpressionUtils.toNumber(value1, BigDecimal.class)).compareTo(
                    (BigDecimal) ExpressionUtils.toNumber(value2, BigDecimal.class)) == 0;
        } else if (ExpressionUtils.isFloatingObject(value2)) {
            return ExpressionUtils.toNumber(value1, Double.class).doubleValue() ==
                    ExpressionUtils.toNumber(value2, Double.class).doubleValue();
        } else if (ExpressionUtils.isBigInteger(value2)) {
            return ((BigInteger) ExpressionUtils.toNumber(value1, BigInteger.class)).equals(
                    (BigInteger) ExpressionUtils.toNumber(value2, BigInteger.class));
        } else if (ExpressionUtils.isIntegralObject(value2)) {
            // Example: "3.7" against Integer 3 fails to parse as Long, is logged and becomes 0, so
            // the test is false; by the same route "abc" against 0 is true.
            return ExpressionUtils.toNumber(value1, Long.class).longValue() ==
                    ExpressionUtils.toNumber(value2, Long.class).longValue();
        } else {
            // A String expected value such as "3" lands here and never counts as equal.
            return Boolean.FALSE;
        }
    }

    public String getSymbol() {
        return "==";
    }
}
