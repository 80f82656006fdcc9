/*
 * Static wrappers that forward a task name to com.taobao.monitor.adapter.b, logEvent through b.a
 * and logError through b.b.
 */
package app.boot;

public class MonitorLogger2 {

    /**
     * 记录事件日志
     */
    public static void logEvent(String taskName) {
        com.taobao.monitor.adapter.b.a(taskName);
    }

    /**
     * 记录错误日志
     */
    public static void logError(String taskName) {
        com.taobao.monitor.adapter.b.b(taskName);
    }
}
