/*
 * Evaluates a tree of Data rule nodes to true or false against one set of key-value data, held
 * either as a string map or as an ExpressionContext, through two overload pairs that share the
 * same logic but no code. A node with a child list is a group that combines its children with AND
 * or OR, recursing and stopping early. A node without one is a leaf: its key is translated by
 * DataKeyMapper, its value is read from the data, and its operator symbol selects an Operator from
 * the table the singleton fills once. A missing input or an unknown symbol yields false rather
 * than an exception.
 */
package com.ut.mini.behavior.expression;

import com.ut.mini.ExpressionContext;
import com.ut.mini.behavior.data.DataKeyMapper;
import com.ut.mini.behavior.data.Data;
import com.ut.mini.behavior.data.LogicalType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表达式计算器
 */
public class ExpressionEvaluator {
    /**
     * Maps each symbol to its operator; it is filled in the constructor and only read afterwards.
     */
    private Map<String, Operator> operators;

    public static ExpressionEvaluator getInstance() {
        return InstanceHolder.instance;
    }

    private ExpressionEvaluator() {
        operators = createOperators();
    }

    /**
     * Each operator registers under its own getSymbol(); the eleven symbols are distinct, so no
     * entry replaces another, but a new operator reusing a symbol would replace the earlier entry.
     */
    private Map<String, Operator> createOperators() {
        Map<String, Operator> map = new HashMap<String, Operator>();

        StringEqualsOperator stringEquals = new StringEqualsOperator();
        map.put(stringEquals.getSymbol(), stringEquals);

        NotEqualsOperator notEquals = new NotEqualsOperator();
        map.put(notEquals.getSymbol(), notEquals);

        GreaterThanOperator greaterThan = new GreaterThanOperator();
        map.put(greaterThan.getSymbol(), greaterThan);

        GreaterOrEqualOperator greaterOrEqual = new GreaterOrEqualOperator();
        map.put(greaterOrEqual.getSymbol(), greaterOrEqual);

        LessThanOperator lessThan = new LessThanOperator();
        map.put(lessThan.getSymbol(), lessThan);

        LessOrEqualOperator lessOrEqual = new LessOrEqualOperator();
        map.put(lessOrEqual.getSymbol(), lessOrEqual);

        NumericEqualsOperator numericEquals = new NumericEqualsOperator();
        map.put(numericEquals.getSymbol(), numericEquals);

        InOperator in = new InOperator();
        map.put(in.getSymbol(), in);

        NotInOperator notIn = new NotInOperator();
        map.put(notIn.getSymbol(), notIn);

        ExistsOperator exists = new ExistsOperator();
        map.put(exists.getSymbol(), exists);

        NotExistsOperator notExists = new NotExistsOperator();
        map.put(notExists.getSymbol(), notExists);
        return map;
    }

    /**
     * 计算逻辑项目的值
     *
     * @param data     逻辑项目
     * @param dataList 键值数据
     * @return 逻辑的值是true或false
     */
    private boolean evaluateSingle(Data data, Map<String, String> dataList) {
        if (data == null || dataList == null) {
            return false;
        }

        // 根据key从dataList里查找对应的值
        Operator operator = operators.get(data.operator);
        // In a leaf, operator holds a comparison symbol such as "eq" or ">="; a symbol missing
        // from the table makes the leaf false.
        if (operator == null) {
            return false;
        }

        // The rule key is first mapped to its log field name; a key absent from dataList gives
        // null, so "ek" yields false and "!ek" yields true.
        Object dataValue = dataList.get(DataKeyMapper.getInstance().getDataKey(data.key));
        Object value = data.value;
        // The data value goes first and the expected value second; the operators are not
        // symmetric, e.g. "in" treats only the second argument as its pattern list.
        return operator.test(dataValue, value);
    }

    /**
     * 计算表达式的值
     *
     * @param expression 表达式
     * @param dataList   键值数据
     * @return 表达式的值是true或false
     */
    public boolean evaluateData(Data expression, Map<String, String> dataList) {
        if (expression == null || dataList == null) {
            return false;
        }

        // A non-null child list, even an empty one, makes this a group node, and operator is then
        // read as the logical connective rather than as a comparison symbol.
        List<Data> list = expression.dataList;
        if (list != null) {
            String logicOperation = expression.operator;
            // logicOperation如果为null，默认为and
            if (logicOperation == null) {
                logicOperation = LogicalType.AND.getValue();
            }

            // The connective is matched ignoring case; AND stops at the first false child and is
            // true for an empty list, e.g. children true, false, true stop after the second.
            if (logicOperation.equalsIgnoreCase(LogicalType.AND.getValue())) {
                for (Data data : list) {
                    if (!evaluateData(data, dataList)) {
                        return false;
                    }
                }
                return true;
            } else {
                // OR stops at the first true child and is false for an empty list; a connective
                // that is neither AND nor OR skips both loops, so the group is false.
                if (logicOperation.equalsIgnoreCase(LogicalType.OR.getValue())) {
                    for (Data data : list) {
                        if (evaluateData(data, dataList)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return evaluateSingle(expression, dataList);
        }
    }

    private boolean evaluateSingle(Data data, ExpressionContext dimensionValuesProvider) {
        if (data == null || dimensionValuesProvider == null) {
            return false;
        }

        // 根据key从dimensionValuesProvider里查找对应的值
        Operator operator = operators.get(data.operator);
        if (operator == null) {
            return false;
        }

        Object dataValue = dimensionValuesProvider.get(DataKeyMapper.getInstance().getDataKey(data.key));
        Object value = data.value;
        return operator.test(dataValue, value);
    }

    /**
     * Applies the same rules as the map-based evaluateData but reads values from the
     * ExpressionContext; the two overloads share no code, so a change to one must be repeated in
     * the other.
     */
    public boolean evaluateData(Data data, ExpressionContext dimensionValuesProvider) {
        if (data == null || dimensionValuesProvider == null) {
            return false;
        }

        List<Data> list = data.dataList;
        if (list != null) {
            String logicOperation = data.operator;
            // logicOperation如果为null，默认为and
            if (logicOperation == null) {
                logicOperation = LogicalType.AND.getValue();
            }

            if (logicOperation.equalsIgnoreCase(LogicalType.AND.getValue())) {
                for (Data item : list) {
                    if (!evaluateData(item, dimensionValuesProvider)) {
                        return false;
                    }
                }
                return true;
            } else {
                if (logicOperation.equalsIgnoreCase(LogicalType.OR.getValue())) {
                    for (Data item : list) {
                        if (evaluateData(item, dimensionValuesProvider)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return evaluateSingle(data, dimensionValuesProvider);
        }
    }

    /**
     * The instance, and with it the operator table, is created on the first getInstance call;
     * class initialization runs only once.
     */
    private static class InstanceHolder {
        private static ExpressionEvaluator instance = new ExpressionEvaluator();
    }
}
