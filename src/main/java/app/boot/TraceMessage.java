package app.boot;

import com.taobao.android.tlog.protocol.model.joint.point.JointPoint;

/**
 * A trace message from the log server: its request, the user it is for, and its content; the content
 * type names the command group (or, for a report, the reporter's link id).
 */
public class TraceMessage {
    public String requestId;
    public String userId;
    public Content content = new Content();

    public static class Content {
        public String type;
        public JointPoint start;
        public JointPoint stop;
        public String data;
    }
}
