// Stand-in for the log SDK's trace task handler: runs a task a command message asked for.
package com.taobao.tao.log.godeye.api.command;

public interface TraceTaskHandler {
    void handle(TraceTask task, boolean recovery);
}
