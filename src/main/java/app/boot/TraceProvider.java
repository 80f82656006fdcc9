/*
 * Builds start, stop and error point info from a trace context and processes that context.
 */
package app.boot;

/**
 * 基础模板
 */
public interface TraceProvider {
    void process(TraceContext context);

    public PointInfo buildStartInfo(TraceContext context);
    public PointInfo buildStopInfo(TraceContext context);
    public PointInfo buildErrorInfo(TraceContext context);
}
