// Stand-in for the log SDK's command payload (the data a running trace is updated with).
package com.taobao.tao.log.godeye.api.command;

public class CommandPayload {
}
