package com.alibaba.ut.abtest.event.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.evo.internal.bucketing.model.ExperimentV5;
import com.alibaba.ut.abtest.UTABMethod;
import com.alibaba.ut.abtest.event.EventHolder;
import com.alibaba.ut.abtest.event.PushEvent;
import com.alibaba.ut.abtest.event.UserEvent;
import com.alibaba.ut.abtest.internal.util.DeviceInfo;
import com.alibaba.ut.abtest.internal.util.TaskScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.boot.ABTestSdk;
import app.boot.AppContext;
import app.boot.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class ExperimentListenersTest {

    private final ABTestSdk sdk = ABTestSdk.getInstance();

    @Before
    public void setUp() {
        AppContext.getInstance().attach(RuntimeEnvironment.getApplication());
        DownloadManager.getInstance().clear();
        sdk.getExperimentManager().saveBetaExperiments(null, null, null);
        sdk.getExperimentManager().setExperimentDataVersion(0);
        sdk.getConfigManager().setDownloadDelay(0);
        sdk.setMethod(UTABMethod.Pull);
        sdk.setClientId("client-1");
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
        sdk.getConfigManager().setDownloadDelay(5000);
        ExperimentDataListener listener = new ExperimentDataListener();
        listener.onEvent(push(config(7)));

        List<DownloadManager.Task> tasks = DownloadManager.getInstance().getTasks();
        assertEquals(1, tasks.size());
        assertEquals(7, tasks.get(0).version);
        assertEquals("https://cdn.test/exp7.json", tasks.get(0).url);
        assertEquals("m7", tasks.get(0).md5);

        // The same version as the stored one does nothing; bad JSON neither.
        sdk.getExperimentManager().setExperimentDataVersion(7);
        listener.onEvent(push(config(7)));
        listener.onEvent(push("{not json"));
        assertEquals(1, DownloadManager.getInstance().getTasks().size());
    }

    @Test
    public void newVersionWithDelayIsOneDelayedTask() throws Exception {
        sdk.getExperimentManager().setExperimentDataVersion(5);
        sdk.getConfigManager().setDownloadDelay(1000);
        ExperimentDataListener listener = new ExperimentDataListener();
        listener.onEvent(push(config(6)));
        listener.onEvent(push(config(8)));

        assertTrue(TaskScheduler.hasTask(1002));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        List<DownloadManager.Task> tasks = DownloadManager.getInstance().getTasks();
        assertEquals(1, tasks.size());
        assertEquals(6, tasks.get(0).version);
        assertTrue(!TaskScheduler.hasTask(1002));
    }

    @Test
    public void betaPushSavesGroupsNamingThisDevice() throws Exception {
        String udid = DeviceInfo.getInstance().getUdid();
        String json = "{\"sign\":\"s1\",\"groups\":["
                + "{\"experimentId\":\"e1\",\"groupId\":\"g1\",\"betaDevices\":[{\"type\":1,\"data\":\"x," + udid + "\"}]},"
                + "{\"experimentId\":\"e1\",\"groupId\":\"g2\",\"betaDevices\":[{\"type\":1,\"data\":\"client-1\"}]},"
                + "{\"experimentId\":\"e2\",\"groupId\":\"g3\",\"betaDevices\":[{\"type\":2,\"data\":\"device-1\"}]},"
                + "{\"experimentId\":\"e3\",\"groupId\":\"g4\",\"betaDevices\":[{\"type\":1,\"data\":\"other\"}]},"
                + "{\"experimentId\":\"e4\",\"groupId\":\"g5\"}]}";
        BetaExperimentDataListener listener = new BetaExperimentDataListener();
        listener.onEvent(push(json));

        List<ExperimentV5> saved = sdk.getExperimentManager().getBetaExperiments();
        assertEquals(1, saved.size());
        assertEquals("e1", saved.get(0).getExperimentId());
        assertEquals(2, saved.get(0).getGroups().size());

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
        int before = sdk.getPullService().getUpdateChecks().size();
        listener.onEvent(new EventHolder<UserEvent>(new UserEvent()));
        assertEquals("user", last(sdk.getExperimentManager().getUpdateChecks()));
        assertEquals(before, sdk.getPullService().getUpdateChecks().size());

        sdk.setMethod(UTABMethod.Push);
        int betaBefore = sdk.getPullService().getBetaUpdateChecks();
        listener.onEvent(new EventHolder<UserEvent>(new UserEvent()));
        assertEquals(before + 1, sdk.getPullService().getUpdateChecks().size());
        assertEquals("user", last(sdk.getPullService().getUpdateChecks()));
        assertEquals(betaBefore + 1, sdk.getPullService().getBetaUpdateChecks());
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
