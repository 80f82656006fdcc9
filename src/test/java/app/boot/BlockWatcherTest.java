/*
 * Robolectric test that turns on the sampled block watcher through the "apm" preferences and
 * drives the main looper with 16 ms frames. It then checks the "apm" log tag: regular frames must
 * log no dump, and a 500 ms gap must log the main thread's stack. The logs are written off the
 * main thread, so flushLogs waits for those threads before each check.
 */
package app.boot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.taobao.monitor.common.AsyncExecutor;
import com.taobao.monitor.impl.common.MonitorGlobal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BlockWatcherTest {

    @After
    public void stop() {
        // The watcher is static and would otherwise keep running into later tests.
        BlockWatcher.stop();
    }

    @Test
    public void sampledWatcherReportsMainThreadStackOnLongFrameGapOnly() throws Exception {
        // Frames come every 16 ms of the looper clock, as from vsync.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        AppContext.getInstance().attach(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("apm", Context.MODE_PRIVATE).edit()
                .putBoolean("block_watcher_sample", true).apply();
        ApmFacade.init3(RuntimeEnvironment.getApplication());
        // Lets start-up settle; its logs are then flushed and cleared so they cannot count below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        flushLogs();
        ShadowLog.clear();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        flushLogs();
        // 200 ms of 16 ms frames has no long gap, so no dump is logged.
        assertFalse(logged("dumpCost"));

        // The main thread is held for 500 ms before the next frame.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        // Running the next frame after the 500 ms jump is what exposes the gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Polls for up to 5 s of wall time, since the report may be logged later on a background
        // thread.
        long deadline = System.currentTimeMillis() + 5000;
        while (!logged("mainThreadStackTrace") && System.currentTimeMillis() < deadline) {
            flushLogs();
        }
        assertTrue(logged("mainThreadStackTrace"));
        // The dump holds this test method's frame, which shows it is the main thread's stack.
        assertTrue(logged("BlockWatcherTest.sampledWatcher"));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("apm")) {
            // Only BlockWatcher messages on the "apm" tag count.
            if (item.msg.startsWith("BlockWatcher: ") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the monitor's async thread and log executor have run what was queued so far. */
    private static void flushLogs() throws InterruptedException {
        final CountDownLatch handler = new CountDownLatch(1);
        MonitorGlobal.instance().getAsyncHandler().post(handler::countDown);
        // The await result is ignored, so after 5 s the check simply goes on.
        handler.await(5, TimeUnit.SECONDS);
        final CountDownLatch executor = new CountDownLatch(1);
        AsyncExecutor.execute(executor::countDown);
        executor.await(5, TimeUnit.SECONDS);
    }
}
