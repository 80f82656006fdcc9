/*
 * Two logical connectives, each mapped to its lowercase text through getValue.
 */
package com.ut.mini.behavior.data;

public enum LogicalType {
    AND("and"),
    OR("or");

    private final String value;

    LogicalType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
