package com.alibaba.health.pedometer.core.datasource.feature;

/**
 * A pedometer that works on every device.
 */
public interface CommonAbility extends Scope {
}
