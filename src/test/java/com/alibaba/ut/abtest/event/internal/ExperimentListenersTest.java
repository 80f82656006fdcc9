/*
 * Drives three experiment event listeners against the app's ABTestSdk and DownloadManager
 * singletons, which setUp resets each time. These are the Pull method, device id "device-1", no
 * download tasks and no beta experiments. ExperimentDataListener queues a download when a pushed
 * version differs from the stored one. BetaExperimentDataListener saves groups whose beta devices
 * name this device and skips a repeated signature. PushModeListener sends a user event to the
 * experiment manager's update check, and to the pull service only in Push mode.
 */
package com.alibaba.ut.abtest.event.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.ut.abtest.UTABMethod;
import com.alibaba.ut.abtest.event.EventHolder;
import com.alibaba.ut.abtest.event.PushEvent;
import com.alibaba.ut.abtest.event.UserEvent;
import com.alibaba.ut.abtest.internal.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.boot.ABTestSdk;
import app.boot.AppContext;
import app.boot.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class ExperimentListenersTest {

    /**
     * A shared singleton, so state carries over between tests unless setUp resets it.
     */
    private final ABTestSdk sdk = ABTestSdk.getInstance();

    @Before
    public void setUp() {
        AppContext.getInstance().attach(RuntimeEnvironment.getApplication());
        DownloadManager.getInstance().clear();
        // Clears the stored beta experiments, so the counts below start at 0.
        sdk.getExperimentManager().saveBetaExperiments(null, null, null);
        sdk.setMethod(UTABMethod.Pull);
        // This id is the one the type 2 entry in the beta push names.
        sdk.setDeviceId("device-1");
    }

    private static EventHolder<PushEvent> push(String json) {
        return new EventHolder<PushEvent>(new PushEvent("accs", json));
    }

    private static String config(long version) {
        return "{\"expVersion\":" + version + ",\"expFile\":\"https://cdn.test/exp" + version
                + ".json\",\"expFileMd5\":\"m" + version + "\"}";
    }

    @Test
    public void newVersionDownloadsAtOnceWhenNothingStored() throws Exception {
        ExperimentDataListener listener = new ExperimentDataListener();
        listener.onEvent(push(config(7)));

        List<DownloadManager.Task> tasks = DownloadManager.getInstance().getTasks();
        assertEquals(1, tasks.size());
        assertEquals(7, tasks.get(0).version);
        assertEquals("https://cdn.test/exp7.json", tasks.get(0).url);
        assertEquals("m7", tasks.get(0).md5);

        // The same version as the stored one (none stored: 0) does nothing; bad JSON neither.
        listener.onEvent(push(config(0)));
        listener.onEvent(push("{not json"));
        assertEquals(1, DownloadManager.getInstance().getTasks().size());
    }

    @Test
    public void betaPushSavesGroupsNamingThisDevice() throws Exception {
        String udid = DeviceInfo.getInstance().getUdid();
        // There are five groups: this udid inside a comma list (g1), the udid alone (g2), a type 2
        // entry naming the id from setUp (g3), another id (g4), and no betaDevices at all (g5).
        // The asserts expect only the two e1 groups to be counted.
        String json = "{\"sign\":\"s1\",\"groups\":["
                + "{\"experimentId\":\"e1\",\"groupId\":\"g1\",\"betaDevices\":[{\"type\":1,\"data\":\"x," + udid + "\"}]},"
                + "{\"experimentId\":\"e1\",\"groupId\":\"g2\",\"betaDevices\":[{\"type\":1,\"data\":\"" + udid + "\"}]},"
                + "{\"experimentId\":\"e2\",\"groupId\":\"g3\",\"betaDevices\":[{\"type\":2,\"data\":\"device-1\"}]},"
                + "{\"experimentId\":\"e3\",\"groupId\":\"g4\",\"betaDevices\":[{\"type\":1,\"data\":\"other\"}]},"
                + "{\"experimentId\":\"e4\",\"groupId\":\"g5\"}]}";
        BetaExperimentDataListener listener = new BetaExperimentDataListener();
        listener.onEvent(push(json));

        // Both groups of e1 matched and were saved as one experiment.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BetaExperimentDataV4EventListener");
        // The listener's last message under this tag reports the number of matched groups, here 2.
        assertTrue(logs.get(logs.size() - 1).msg.contains("2个Beta实验分组"));
        assertEquals(1, sdk.getExperimentManager().getBetaExperimentCount());

        // A repeated signature is skipped, even though nothing in it matches.
        listener.onEvent(push("{\"sign\":\"s1\",\"groups\":[]}"));
        assertEquals(1, sdk.getExperimentManager().getBetaExperimentCount());

        // A new signature naming none of this device's ids clears them.
        listener.onEvent(push("{\"sign\":\"s2\",\"groups\":[{\"experimentId\":\"e5\",\"betaDevices\":[{\"type\":1,\"data\":\"other\"}]}]}"));
        assertEquals(0, sdk.getExperimentManager().getBetaExperimentCount());
    }

    @Test
    public void userEventChecksUpdatesAndPullServiceInPushMode() {
        PushModeListener listener = new PushModeListener();
        // Taken as a baseline, because the pull service's list may already hold checks from
        // earlier tests.
        int before = sdk.getPullService().getUpdateChecks().size();
        listener.onEvent(new EventHolder<UserEvent>(new UserEvent()));
        // In Pull mode the experiment manager records a "user" check and the pull service gets
        // none.
        assertEquals("user", last(sdk.getExperimentManager().getUpdateChecks()));
        assertEquals(before, sdk.getPullService().getUpdateChecks().size());

        // After switching to Push, the same event also adds one "user" check to the pull service.
        sdk.setMethod(UTABMethod.Push);
        listener.onEvent(new EventHolder<UserEvent>(new UserEvent()));
        assertEquals(before + 1, sdk.getPullService().getUpdateChecks().size());
        assertEquals("user", last(sdk.getPullService().getUpdateChecks()));
    }

    /**
     * Throws on an empty list.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
