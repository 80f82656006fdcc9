/*
 * Tests how trace messages reach their handlers. TraceRegistry maps a message type to a
 * TraceCommand, TraceManager maps a type to a TraceReporter, and GodeyeController holds the
 * command store and the separator they use. setUp attaches AppContext and sets the controller's
 * command store to null before each test. The message helper builds a message with a request id, a
 * type, and start and stop joint points of types launch and home.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taobao.android.tlog.protocol.model.joint.point.JointPoint;
import com.taobao.tao.log.godeye.api.command.TraceTask;
import com.taobao.tao.log.godeye.api.command.TraceTaskHandler;
import com.taobao.tao.log.godeye.core.control.GodeyeController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TraceCommandsTest {

    @Before
    public void setUp() {
        AppContext.getInstance().attach(RuntimeEnvironment.getApplication());
        GodeyeController.getInstance().setCommandStore(null);
    }

    @Test
    public void dispatchedCommandIsStored() {
        // ActionCommand supplies start and stop actions. A command built this way has its request
        // id set on dispatch, and its task, stop point included, is saved in the command store.
        TraceCommand command = new ActionCommand("cpu");
        TraceRegistry registry = new TraceRegistry();
        registry.register("trace_cpu", command);

        registry.dispatch(message("r1", "trace_cpu"));

        assertEquals("r1", command.requestId);
        TraceTask stored = GodeyeController.getInstance().getCommandStore().loadTask(command);
        assertEquals("r1", stored.requestId);
        assertEquals("home", stored.stop.type);
    }

    @Test
    public void commandHandlerTakesTheTaskOfItsTypeOnly() {
        final List<TraceTask> handled = new ArrayList<>();
        // This command overrides getCommand instead, so its handler receives the task, and the
        // null load below shows that nothing is saved in the store.
        TraceCommand command = new TraceCommand("mem") {
            @Override
            public TraceTaskHandler getCommand() {
                return new TraceTaskHandler() {
                    @Override
                    public void handle(TraceTask task, boolean recovery) {
                        handled.add(task);
                    }
                };
            }
        };
        TraceRegistry registry = new TraceRegistry();
        registry.register("trace_mem", command);

        // A message whose type has no registered command reaches no handler, so only r3 is
        // handled.
        registry.dispatch(message("r2", "trace_other"));
        registry.dispatch(message("r3", "trace_mem"));

        assertEquals(1, handled.size());
        assertEquals("r3", handled.get(0).requestId);
        assertNull(GodeyeController.getInstance().getCommandStore().loadTask(command));
    }

    @Test
    public void registeredReporterReportsAndItsResultIsLogged() {
        final List<String> reported = new ArrayList<>();
        // The reporter calls back at once with success. TraceManager logs that result under the
        // godeye tag, and handle returns false for a type with no listener.
        TraceManager.getInstance().registerListener("upload", new TraceReporter() {
            @Override
            public void report(String uid, String content, ReportCallback callback) {
                reported.add(uid + ":" + content);
                callback.onResult(true, "sent");
            }
        });
        TraceMessage message = message("r4", "upload");
        message.userId = "u1";
        message.content.data = "trace lines";

        assertTrue(TraceManager.getInstance().handle(message));
        assertFalse(TraceManager.getInstance().handle(message("r5", "nobody")));

        assertEquals("[u1:trace lines]", reported.toString());
        // The expected log line is report, then the request id r4, then done and the callback's
        // message, sent.
        assertEquals("report r4 done sent", ShadowLog.getLogsForTag("godeye").get(0).msg);
    }

    @Test
    public void managerInitializesOnceAndOnlyForTheEnvironmentChannel() {
        // A config whose channel is other is not taken, so config stays null. The first accepted
        // config is kept even when init is called again, and its separator is passed on to
        // GodeyeController.
        LogConfig other = new LogConfig();
        other.channel = "other";
        TraceManager.getInstance().init(RuntimeEnvironment.getApplication(), other);
        assertNull(TraceManager.getInstance().config);

        LogConfig config = new LogConfig();
        config.separator = "|";
        TraceManager.getInstance().init(RuntimeEnvironment.getApplication(), config);
        TraceManager.getInstance().init(RuntimeEnvironment.getApplication(), new LogConfig());

        assertSame(config, TraceManager.getInstance().config);
        assertEquals("|", GodeyeController.getInstance().separator);
    }

    private static TraceMessage message(String requestId, String type) {
        TraceMessage message = new TraceMessage();
        message.requestId = requestId;
        message.content.type = type;
        message.content.start = point("launch");
        message.content.stop = point("home");
        return message;
    }

    private static JointPoint point(String type) {
        JointPoint point = new JointPoint();
        point.type = type;
        return point;
    }

    /**
     * Returns an empty Callback2 for both start and stop, so only dispatching and storing are
     * tested.
     */
    private class ActionCommand extends TraceCommand {
        ActionCommand(String key) {
            super(key);
        }

        @Override
        public JointPointListener.Callback2 getStartAction() {
            return action();
        }

        @Override
        public JointPointListener.Callback2 getStopAction() {
            return action();
        }

        private JointPointListener.Callback2 action() {
            return new JointPointListener.Callback2() {
                @Override
                public void run() {
                }
            };
        }
    }
}
