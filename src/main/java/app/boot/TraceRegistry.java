/*
 * Registers trace commands by group id and runs them for incoming messages. dispatch matches the
 * message content type against each group id and builds a task for every match. execute hands the
 * task to the command's handler or else saves it and passes the start and stop actions to the
 * joint point listener.
 */
package app.boot;

import com.taobao.tao.log.godeye.api.command.TraceTask;
import com.taobao.tao.log.godeye.core.control.GodeyeController;

import java.util.HashSet;
import java.util.Set;

/**
 * 注册
 */
public class TraceRegistry {
    /**
     * Because entries compare by identity, registering the same group and command twice runs the
     * command twice per matching message.
     */
    private Set<Keyed.Entry<TraceCommand>> entries = new HashSet<>();

    public void register(String groupId,TraceCommand command) {
        entries.add(Keyed.Entry.of(groupId,command));
    }

    public void dispatch(TraceMessage payload) {
        try {
            // A setup failure is printed and dispatch still goes on to match commands.
            TraceSetup.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Keyed.Entry<TraceCommand> entry : entries) {
            // Each match gets its own task, and one failing command does not stop the rest.
            if (entry.getKey().equals(payload.content.type)) {
                try {
                    TraceTask task = new TraceTask();
                    task.toTraceTask(payload);
                    execute(entry.getValue(),task,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void execute(TraceCommand command,TraceTask task,boolean recovery) {
        if (command == null || task == null) {
            return;
        }
        // The request id is copied before either route so the command carries it while running.
        command.requestId = task.requestId;
        if (command.getCommand() != null) {
            command.getCommand().handle(task,recovery);
        } else {
            // Without both actions the task is neither saved nor given to the listener.
            if (command.getStartAction() == null || command.getStopAction() == null) {
                return;
            }
            try {
                GodeyeController.getInstance().getCommandStore().saveTask(command, task);
                GodeyeController.getInstance().getJointPointListener().onJointPointChange(
                        task.start, command.getStartAction(), task.stop,
                        command.getStopAction(),recovery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Set<Keyed.Entry<TraceCommand>> getEntries() {
        return entries;
    }
}
