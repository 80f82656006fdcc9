/*
 * Type-coercion helpers for the comparison operators, turning any value into a string or into a
 * requested Number class and falling back to an empty string or zero instead of failing.
 * compareValues drives the ordering operators: the type of the expected value (value2) picks
 * BigDecimal, BigInteger or double arithmetic, toNumber coerces both sides to that type, and the
 * operator's matching compare overload decides. Parse failures are logged and read as zero, so a
 * non-numeric data string compares like 0.
 */
package com.ut.mini.behavior.expression;

import java.math.BigDecimal;
import java.math.BigInteger;

import app.boot.Logger;

/**
 * 表达式工具类
 */
class ExpressionUtils {
    /**
     * The zero passed to convertNumber for null, empty, boolean and unparseable string inputs.
     */
    private static final Number ZERO = new Integer(0);

    /**
     * 把value转成String。
     * 注意：value的类可以是多种类型，不一定是String。
     *
     * @param value 值
     * @return String的值
     * @throws ExpressionException 异常
     */
    public static String toStr(Object value) throws ExpressionException {
        if (value == null) {
            return "";
        }

        if (value instanceof String) {
            return ((String) value);
        }

        // Any other type uses its own toString, e.g. Integer 5 gives "5"; an exception thrown
        // there is logged and gives the empty string.
        try {
            return value.toString();
        } catch (Exception e) {
            Logger.logError("ExpressionUtils", e, new Object[0]);
            return "";
        }
    }

    /**
     * 根据valueClass把value转成Number对象
     * 注意：value的类可以是多种类型，不一定是Number。
     *
     * @param value      值
     * @param valueClass 需要转换成的对象类型
     * @return Number对象的值
     * @throws ExpressionException 异常
     */
    public static Number toNumber(Object value, Class valueClass) throws ExpressionException {
        // Only the exact empty string is caught here; a blank string such as " " goes on to
        // parsing, fails there and becomes zero as well.
        if (value == null || "".equals(value)) {
            // 空值当成默认值0
            return convertNumber(ZERO, valueClass);
        }

        // char按数值处理
        if (value instanceof Character) {
            // A char is taken by its code, so 'A' becomes 65; the cast to short turns codes above
            // 32767 negative.
            char c = ((Character) value).charValue();
            value = new Short((short) c);
            return convertNumber((Number) value, valueClass);
        }

        // boolean一律当成默认值0
        if (value instanceof Boolean) {
            return convertNumber(ZERO, valueClass);
        }

        // A value that already has exactly the requested class is returned as is; a primitive
        // class such as double.class never equals a boxed value's class, so that case goes through
        // convertNumber.
        Class c = value.getClass();
        if (c == valueClass) {
            return (Number) value;
        }

        if (value instanceof Number) {
            return convertNumber((Number) value, valueClass);
        }

        // 到达这里一般已经不是数字了，接下来我们按照普通字符串处理。
        if (value instanceof String) {
            try {
                // A malformed string such as "1.5" requested as Integer.class throws
                // NumberFormatException, which is logged and replaced by zero.
                return parseNumber((String) value, valueClass);
            } catch (Exception e) {
                Logger.logError("ExpressionUtils", e, new Object[0]);
            }

            // 无法转成数字就用默认值0吧
            return convertNumber(ZERO, valueClass);
        }

        // 到达这里一般已经不是基本类型了，比如类、数组等等，我们不支持。
        Logger.logWarning("ExpressionUtils", "不支持的类型，valueClass", value.getClass().getName());
        // Arrays, collections and other non-scalar types log a warning and become Integer 0
        // converted to the requested class.
        return convertNumber(Integer.valueOf(0), valueClass);
    }

    /**
     * 转换数字的类型
     *
     * @param value      值
     * @param valueClass 需要转换成的对象类型
     * @return Number对象的值
     */
    static Number convertNumber(Number value, Class valueClass) throws ExpressionException {
        // Narrowing follows Java's primitive conversions: Integer 300 requested as Byte gives 44,
        // and Double 2.9 requested as Integer gives 2.
        if (valueClass == Byte.class || valueClass == byte.class) {
            return value.byteValue();
        } else if (valueClass == Short.class || valueClass == short.class) {
            return value.shortValue();
        } else if (valueClass == Integer.class || valueClass == int.class) {
            return value.intValue();
        } else if (valueClass == Long.class || valueClass == long.class) {
            return value.longValue();
        } else if (valueClass == Float.class || valueClass == float.class) {
            return value.floatValue();
        } else if (valueClass == Double.class || valueClass == double.class) {
            return value.doubleValue();
        } else if (valueClass == BigInteger.class) {
            // Converting to BigInteger drops any fraction, so BigDecimal 2.9 and Double 2.9 both
            // become 2.
            if (value instanceof BigDecimal) {
                return ((BigDecimal) value).toBigInteger();
            } else {
                return BigInteger.valueOf(value.longValue());
            }
        } else if (valueClass == BigDecimal.class) {
            if (value instanceof BigInteger) {
                return new BigDecimal((BigInteger) value);
            } else {
                // Values other than BigInteger pass through double, so the BigDecimal holds that
                // double's exact binary expansion, e.g. Float 0.1f does not become exactly 0.1.
                return new BigDecimal(value.doubleValue());
            }
        }

        // 不支持的类型当成默认值0
        return new Integer(0);
    }

    /**
     * 把字符串转换成数字对象
     *
     * @param value      值
     * @param valueClass 需要转换成的对象类型
     * @return Number对象的值
     */
    static Number parseNumber(String value, Class valueClass) throws ExpressionException {
        // Each valueOf or constructor throws NumberFormatException on malformed or out-of-range
        // text, e.g. "300" for Byte or "1e3" for Long; toNumber catches it.
        if (valueClass == Byte.class || valueClass == byte.class) {
            return Byte.valueOf(value);
        } else if (valueClass == Short.class || valueClass == short.class) {
            return Short.valueOf(value);
        } else if (valueClass == Integer.class || valueClass == int.class) {
            return Integer.valueOf(value);
        } else if (valueClass == Long.class || valueClass == long.class) {
            return Long.valueOf(value);
        } else if (valueClass == Float.class || valueClass == float.class) {
            return Float.valueOf(value);
        } else if (valueClass == double.class || valueClass == Double.class) {
            return Double.valueOf(value);
        } else if (valueClass == BigInteger.class) {
            return new BigInteger(value);
        } else if (valueClass == BigDecimal.class) {
            return new BigDecimal(value);
        }

        // 不支持的类型当成默认值0
        return new Integer(0);
    }

    public static boolean isBigInteger(Object v) {
        return v instanceof BigInteger;
    }

    public static boolean isBigDecimal(Object v) {
        return v instanceof BigDecimal;
    }

    /**
     * Only boxed Float and Double qualify; BigDecimal is recognised separately by isBigDecimal.
     */
    public static boolean isFloatingObject(Object v) {
        return v != null && isFloatingClass(v.getClass());
    }

    public static boolean isFloatingClass(Class valueClass) {
        return valueClass == Float.class || valueClass == float.class
                || valueClass == Double.class || valueClass == double.class;
    }

    public static boolean isIntegralObject(Object v) {
        return v != null && isIntegralClass(v.getClass());
    }

    /**
     * Character counts as integral, so a char expected value compares by its code; BigInteger is
     * excluded and handled by isBigInteger.
     */
    public static boolean isIntegralClass(Class valueClass) {
        return valueClass == Byte.class || valueClass == byte.class
                || valueClass == Short.class || valueClass == short.class
                || valueClass == Character.class || valueClass == char.class
                || valueClass == Integer.class || valueClass == int.class
                || valueClass == Long.class || valueClass == long.class;
    }

    /**
     * 比较value1和value2的大小。
     * 按照value2的类型决定比较方式：BigDecimal、BigInteger按各自类型比较，
     * 其他浮点数和整数都转成double比较；value2不是数字时返回false。
     *
     * @param value1     被比较值1
     * @param value2     被比较值2
     * @param comparison 运算符
     * @return true or false
     * @throws ExpressionException 异常
     */
    public static boolean compareValues(Object value1, Object value2, NumericComparisonOperator comparison) throws ExpressionException {
        // Example: value1 "12" against Integer 10 under ">" takes the integral branch, parses 12.0
        // and 10.0 and yields true; value1 "abc" parses to 0.0 and yields false.
        if (isBigDecimal(value2)) {
            BigDecimal num1 = (BigDecimal) ExpressionUtils.toNumber(value1, BigDecimal.class);
            BigDecimal num2 = (BigDecimal) ExpressionUtils.toNumber(value2, BigDecimal.class);
            return comparison.compare(num1, num2);
        } else if (isFloatingObject(value2)) {
            double num1 = ExpressionUtils.toNumber(value1, Double.class).doubleValue();
            double num2 = ExpressionUtils.toNumber(value2, Double.class).doubleValue();
            return comparison.compare(num1, num2);
        } else if (isBigInteger(value2)) {
            BigInteger num1 = (BigInteger) ExpressionUtils.toNumber(value1, BigInteger.class);
            BigInteger num2 = (BigInteger) ExpressionUtils.toNumber(value2, BigInteger.class);
            return comparison.compare(num1, num2);
        } else if (isIntegralObject(value2)) {
            // Integral values are compared as doubles here, whereas NumericEqualsOperator compares
            // them as longs.
            double num1 = ExpressionUtils.toNumber(value1, Double.class).doubleValue();
            double num2 = ExpressionUtils.toNumber(value2, Double.class).doubleValue();
            return comparison.compare(num1, num2);
        }

        // A String or other non-numeric expected value makes every ordering comparison false,
        // whatever value1 holds.
        return false;
    }
}
