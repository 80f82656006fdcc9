/*
 * Kinds of scheduling a caller can request when posting through TaskScheduler.
 */
package com.brilevan.treasure.base.service.basic;

/**
 * 可选的任务调度类型
 */
public enum ScheduleType {
    MTOP,
    SCHEDULED,
    URGENT_DISPLAY,
    URGENT_HOME_PAGE,
    URGENT,
    NORMAL,
    IO,
    AD,
    AD_NETWORK,
    MTOP_INTERNAL,
    MTOP_CALLBACK
}
