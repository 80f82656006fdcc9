/*
 * Carries per-trace context; version and device fields copy LogEnvironment values when each
 * instance is created.
 */
package app.boot;

import android.content.Context;

import com.taobao.tao.log.LogEnvironment;

public class TraceContext {
    public static String CONTENT = "content";
    /**
     * 当前上下文
     */
    public Context context = null;
    public String traceId = null;
    public String sessionId = null;
    public String userId = null;
    public String pageName = null;
    public String action = null;
    /**
     * Read at construction, so a later change in LogEnvironment is not seen by existing contexts.
     */
    public String appVersion = LogEnvironment.getInstance().appVersion;
    public String sdkVersion = LogEnvironment.getInstance().sdkVersion;
    public String deviceId = LogEnvironment.getInstance().deviceId;

}
