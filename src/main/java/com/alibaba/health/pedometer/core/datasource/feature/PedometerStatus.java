package com.alibaba.health.pedometer.core.datasource.feature;

/**
 * State of a data source: 100 granted, 101 denied, 200 and above unavailable.
 */
public class PedometerStatus {

    public int code;
}
