/*
 * Starts, updates and reports traces for commands, and exposes its joint listener and task store.
 */
package app.boot;

import com.taobao.tao.log.godeye.api.command.CommandStore;

public interface TraceCommander {
    void startTrace(TraceCommand command);
    void updateTrace(TraceCommand command, com.taobao.tao.log.godeye.api.command.CommandPayload payload);
    void reportTrace(TraceCommand command,String reportId,ReportCallback reportListener);
    JointPointListener getJointListener();
    CommandStore getStore();
}
