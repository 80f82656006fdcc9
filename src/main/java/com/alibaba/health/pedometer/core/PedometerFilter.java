/*
 * Holds the criteria that PedometerSDK.getPedometer applies: a semicolon-joined list of data types
 * plus a permission state and a permission result, all set through the nested Builder and fixed
 * once build() runs.
 */
package com.alibaba.health.pedometer.core;

/**
 * 计步器过滤器
 */
public class PedometerFilter {
    public static final String SENSOR = "sensor";
    public static final String MANUFACTURER = "manufacturer";
    public static final String WITHOUT_PERMISSION = "without_permission";
    public static final String REQUIRE_PERMISSION = "with_permission";
    public static final String PERMISSION_DENIED = "permission_denied";
    public static final String PERMISSION_GRANTED = "permission_granted";

    /**
     * Joined types such as "sensor;manufacturer;"; empty when no type was added, which
     * getPedometer treats as accepting every pedometer.
     */
    String dataType;
    /**
     * Null unless the builder set it; anything but WITHOUT_PERMISSION sends getPedometer to the
     * permission-result filter.
     */
    String permissionState;
    String permissionResult;

    private PedometerFilter(Builder builder) {
        this.dataType = builder.dataType.toString();
        this.permissionState = builder.permissionState;
        this.permissionResult = builder.permissionResult;
    }

    public static class Builder {
        StringBuilder dataType;
        String permissionState;
        String permissionResult;

        public Builder() {
            dataType = new StringBuilder();
        }

        public Builder addDataType(String dataSource) {
            // Types are matched later by substring, so adding "sensor" then "manufacturer" yields
            // "sensor;manufacturer;" and both checks succeed.
            dataType.append(dataSource).append(";");
            return this;
        }

        public Builder addPersmisionState(String persmisionState) {
            this.permissionState = persmisionState;
            return this;
        }

        public Builder addPersmisionResult(String permissionResult) {
            this.permissionResult = permissionResult;
            return this;
        }

        public PedometerFilter build() {
            return new PedometerFilter(this);
        }
    }
}
