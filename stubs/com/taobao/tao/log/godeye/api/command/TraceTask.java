// Stand-in for the log SDK's trace task: the request id and the joint points a command message names;
// kept as JSON by command stores.
package com.taobao.tao.log.godeye.api.command;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.tlog.protocol.model.joint.point.JointPoint;

import app.boot.TraceMessage;

public class TraceTask {
    public String requestId;
    public JointPoint start;
    public JointPoint stop;

    public TraceTask() {
    }

    public TraceTask(JSONObject json) {
        requestId = json.getString("requestId");
        start = point(json.getJSONObject("start"));
        stop = point(json.getJSONObject("stop"));
    }

    public void toTraceTask(TraceMessage message) {
        requestId = message.requestId;
        start = message.content.start;
        stop = message.content.stop;
    }

    private static JointPoint point(JSONObject json) {
        if (json == null) {
            return null;
        }
        JointPoint point = new JointPoint();
        point.type = json.getString("type");
        return point;
    }
}
