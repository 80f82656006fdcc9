package com.alibaba.health.pedometer.core.datasource.feature;

/**
 * Marks the scope in which a pedometer is created: on every device or on named brands only.
 */
public interface Scope {
}
