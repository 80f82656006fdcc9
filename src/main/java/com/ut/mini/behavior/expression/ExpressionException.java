package com.ut.mini.behavior.expression;

/**
 * 表达式计算异常。Unchecked, as the operators call its declared throwers without a throws clause.
 */
public class ExpressionException extends RuntimeException {

    public ExpressionException() {
        super();
    }

    public ExpressionException(String message) {
        super(message);
    }

    public ExpressionException(String message, Throwable cause) {
        super(message, cause);
    }
}
