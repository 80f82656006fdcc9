/*
 * Holds the pedometer core's shared constants: millisecond time units, a sentinel step value, and
 * nested groups of string keys and numeric defaults. Config keys are passed to
 * ConfigCenter.getConfig, as StepSilentPeriod and PedometerUtils do. The numeric defaults there
 * are minute counts measured from a day's local midnight. Storage and UserCase group further
 * string identifiers. All values are compile-time constants, so editing one changes every caller
 * at once.
 */
package com.alibaba.health.pedometer.core.util;

public class Constants {

    /**
     * Milliseconds per hour: 1000 * 3600 = 3,600,000, well inside int range.
     */
    public static final int HOUR_UNIT = 1000 * 3600;
    /**
     * Milliseconds per minute (60,000). StepSilentPeriod widens its minute counts to long before
     * multiplying by this, so large configured values cannot overflow int.
     */
    public static final int MINUTE_UNIT = 1000 * 60;
    /**
     * Milliseconds per second.
     */
    public static final int MILLIS_UNIT = 1000;

    /**
     * Sentinel step value: -1 cannot be a real count, so callers can tell it apart from a genuine
     * zero.
     */
    public static final int INVALID_STEP = -1;

    public final static long SENSOR_MAX_VALUE = 20_000_000L;

    public static final long DEFAULT_SENSOR_LOG_INTERVAL = 30000;

    public static final String TAG = "HealthPedometer";

    /**
     * Keys for ConfigCenter lookups, each carrying the step_ prefix. StepSilentPeriod treats an
     * empty answer as unset and falls back to the defaults below.
     */
    public static class Config {
        public final static String TRIGGER_INTERVAL = "step_trigger_interval";
        public final static String STEP_UPDATE_TIME_GAP = "step_update_time_gap";
        public final static String ENABLE_RPC = "step_enable_rpc";
        public final static String ENABLE_BG_RPC = "step_enable_bg_rpc";
        public final static String STEP_CHECK_SENSOR_RESTART = "step_check_sensor_restart";
        public final static String STEP_ENABLE_ABNORMAL_EVENT = "step_enable_abnormal_event";
        public final static String SENSOR_DELAY = "step_sensor_delay";
        public final static String SENSOR_DELAY_ASYNC = "step_delay_sensor_async";
        public final static String SENSOR_FASTER_ASYNC = "step_faster_sensor_async";
        public final static String PREVENT_ACROSS_DAY_STEP = "step_prevent_across_day_step";
        public final static String PREVENT_ACROSS_DAY_TIME = "step_prevent_across_day_time";
        public final static String ZERO_OFFSET_THRESHOLD = "step_zero_offset_threshold";
        public final static String SENSOR_MAX_GAP = "step_sensor_max_gap";
        public final static String DISABLE_PEDOMETER = "step_disable_pedometer";
        public final static String BASE_STEP_THRESHOLD = "step_base_step_threshold";
        public final static String BG_RPC_OFFSET_THRESHOLD = "step_bg_rpc_offset_threshold";
        public final static String ENABLE_SENSOR_HANDLER = "step_enable_sensor_handler";
        public final static String ENABLE_LDC_HEADER = "step_enable_ldc_header";
        public final static String STEP_DISABLE_SENSOR_PERMISSION = "step_disable_sensor_permission";
        public final static String STEP_DISABLE_SENSOR_READ = "step_disable_sensor_read";
        public final static String STEP_MIDDLE_THRESHOLD = "step_middle_threshold";
        public final static String STEP_USE_MIDDLE_THRESHOLD = "step_use_middle_threshold";
        public final static String USE_SDK_FIRST = "step_use_sdk_first";
        public final static String ENABLE_SENSOR_COMPENSATION = "step_enable_sensor_compensation";
        public final static String STEP_FREQUENCY = "step_frequency";
        public final static String CHECK_DUPLICATE = "step_check_duplicate";
        public final static String DISABLE_TRIGGER = "step_disable_trigger";
        public final static String SENSOR_OFFSET_SAMPLING = "step_sensor_offset_sampling";
        public final static String STEP_SENSOR_OFFSET = "step_sensor_offset";
        public final static String ACQUIRE_TIMEOUT = "step_acquire_timeout";
        public final static String STEP_ENABLE_STEP_TRACE = "step_enable_step_trace";
        public final static String CHECK_DUPLICATE_AFTER_SHUTDOWN = "step_check_duplicate_after_shutdown";

        /**
         * Minutes after midnight: StepSilentPeriod.endTime adds 450 * 60,000 = 27,000,000 ms to
         * today's midnight, which gives 07:30 when BASE_STEP_THRESHOLD is not configured.
         */
        public final static int DEFAULT_BASE_STEP_THRESHOLD = 450;
        /**
         * Minutes before midnight: StepSilentPeriod.beginTime subtracts 120 * 60,000 = 7,200,000
         * ms, which gives 22:00 of the previous day by default.
         */
        public final static int DEFAULT_BG_RPC_OFFSET_THRESHOLD = 120;
        /**
         * Worked out as 450 - 120 = 330. It follows only the two defaults above, not their
         * configured values, so editing either default changes this one too.
         */
        public final static int DEFAULT_ZERO_OFFSET_THRESHOLD = DEFAULT_BASE_STEP_THRESHOLD - DEFAULT_BG_RPC_OFFSET_THRESHOLD;
        // 10:00
        public final static int DEFAULT_STEP_MIDDLE_THRESHOLD = 600;

    }

    /**
     * String keys grouped by purpose. Changing a string here changes what every user of the
     * constant reads or writes.
     */
    public static class Storage {
        public final static String LAST_UPDATE_TIME = "lastUpdateTime";
        public final static String LAST_PUBLISH_TIME = "lastPublishTime";

        public final static String SENSOR_PERMISSION_FORBIDDEN = "sensorForbidden";

    }

    public static class RPCCode {

    }

    /**
     * Case identifiers as plain strings. Every value in this group is distinct, so code that
     * compares them can never confuse two cases.
     */
    public static class UserCase {
        public static final String UPLOAD_STEP = "upload_step";
        public static final String QUERY_STEP = "query_step";
        public static final String READ_DAILY_STEP = "read_daily_step";
        public static final String TODAY_FIRST_STEP = "today_first_step";
        public static final String UPDATE_PUSH_FIRST_STEP = "update_push_first_step";
        public static final String USE_PUSH_SENSOR = "use_push_sensor";
        public static final String USE_PUSH_SENSOR_WHEN_EMPTY = "use_push_sensor_empty";
        public static final String UPDATE_TODAY_STEP = "update_today_step";


        public static final String TRIGGER_POINT = "trigger_step";
        public static final String RESET_UPDATE_TIME = "reset_update_time";

        public static final String COMENSATION_STEP = "compensation_step";
        public static final String USE_PUSH_LAST_STEP = "use_push_last_step";
        public static final String PEDOMETER_DETECTION = "pedometer_detection";

        public static final String CHECK_SHUTDOWN_STATUS = "check_shutdown_status";

        public static final String ACROSS_STEP = "across_step";
        public static final String CHECK_SENSOR_RESTART = "check_step_restart";
        public static final String CHECK_STEP_FREQUENCY = "check_step_frequency";

        public static final String SENSOR_TIMEOUT = "sensor_timeout";
        public static final String SENSOR_DUPLICATE = "sensor_duplicate";
        public static final String DEVICE_SHOUT_DOWN = "device_shout_down";
        public static final String ERROR_SENSOR = "error_sensor";
        public static final String SDK_EXCEPTION = "sdk_exception";
        public static final String STORAGE_ERROR = "storage_error";
        public static final String NOT_SUPPORT = "not_support";

        public static final String HUAWEI_SDK_CORRECT = "huawei_sdk_correct";
        public static final String SHARE_PROVIDER_CORRECT = "share_provider_correct";
        public static final String STEP_TIMESTAMP_CORRECT = "step_timestamp_correct";
        public static final String PEDOMETER_ERROR = "pedometer_error";
        public static final String SYNC_BASE_STEP = "sync_base_step";
        public static final String STOP_INCREASE = "stop_increase";
        public static final String STEP_ACCURACY_RATE = "step_accuracy_rate";
        public static final String STEP_TRACE = "step_trace";
    }

}
