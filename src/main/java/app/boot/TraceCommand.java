/*
 * Base for trace commands keyed by a string. Every getter returns null here, so
 * TraceRegistry.execute does nothing unless a subclass supplies a handler or both actions.
 */
package app.boot;

public abstract class TraceCommand {
    public String key = null;
    public String requestId;

    protected TraceCommand(String key) {
        this.key = key;
    }

    public com.taobao.tao.log.godeye.api.command.TraceTaskHandler getCommand() {
        return null;
    }

    public String getName() {
        return null;
    }

    public String getFilter() {
        return null;
    }

    public JointPointListener.Callback2 getStartAction() {
        return null;
    }

    public JointPointListener.Callback2 getStopAction() {
        return null;
    }
}
