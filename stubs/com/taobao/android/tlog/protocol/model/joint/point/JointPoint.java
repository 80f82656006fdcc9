// Stand-in for the log SDK's joint point: a named point in the app's life (e.g. a page or a start
// phase) at which a trace starts or stops.
package com.taobao.android.tlog.protocol.model.joint.point;

public class JointPoint {
    public String type;
}
