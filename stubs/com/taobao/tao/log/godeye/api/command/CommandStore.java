// Stand-in for the log SDK's command store: keeps one trace task per command.
package com.taobao.tao.log.godeye.api.command;

import app.boot.TraceCommand;

public interface CommandStore {
    TraceTask loadTask(TraceCommand command);

    void saveTask(TraceCommand command, TraceTask task);

    void removeTask(TraceCommand command);
}
