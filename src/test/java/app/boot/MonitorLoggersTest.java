/*
 * Tests three monitor log outputs. AsyncTLogger formats its values into one error line under the
 * apm tag on the AsyncExecutor. FileLogStore appends lines to apm_db.db in the cache directory and
 * reads them back until cleared. LogcatMonitor writes warnings and errors under TLOG_MONITOR with
 * its fields joined by colons.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Log;

import com.taobao.monitor.common.AsyncExecutor;
import com.taobao.monitor.impl.common.MonitorGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MonitorLoggersTest {

    @Test
    public void asyncLoggerWritesJoinedValuesToTheErrorLogOffTheCaller() throws Exception {
        new AsyncTLogger().log("home", "load", null, Collections.singletonMap("cost", 12));
        CountDownLatch done = new CountDownLatch(1);
        // A countdown queued on the same executor after the log task acts as a barrier. The
        // five-second wait's result is not checked, so a stalled executor shows up as a failed
        // line assertion instead.
        AsyncExecutor.execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);

        // Other monitors (e.g. the GC tracker of earlier tests) log under the same tag.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("apm")) {
            if (item.type == Log.ERROR && item.msg.startsWith("home: ")) {
                lines.add(item.msg);
            }
        }
        // The expected line gives the format: the tag "home", a colon and a space, then each value
        // preceded by "->". The null value is skipped and the map is written as JSON.
        assertEquals(Collections.singletonList("home: ->load->{\"cost\":12}"), lines);
    }

    @Test
    public void fileStoreKeepsLinesInTheCacheFileUntilCleared() {
        // The file store's location is the application cache directory, reached through the
        // context set on MonitorGlobal, so the context is set before the store is made.
        MonitorGlobal.instance().setContext(RuntimeEnvironment.getApplication());
        FileLogStore store = new FileLogStore();
        // With nothing stored, readAll returns null, not an empty list.
        assertNull(store.readAll());

        store.append2("first");
        store.append2("second");

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apm_db.db");
        // A second FileLogStore reads the same lines, so the data lives in the file, not the
        // instance. The length check shows each line ends in a newline: 5 + 1 + 6 + 1 = 13 bytes.
        assertEquals(Arrays.asList("first", "second"), new FileLogStore().readAll());
        assertEquals("first\nsecond\n".length(), file.length());
        // After clear, readAll is null again, the same as for a store that never wrote.
        store.clear();
        assertNull(store.readAll());
    }

    @Test
    public void logcatMonitorWritesUnderItsTag() {
        MonitorLogger logger = new LogcatMonitor();
        logger.warn("upload", "7", "target");
        logger.error("upload", "8", new IllegalStateException("boom"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TLOG_MONITOR");
        // The warning joins all three arguments with colons; the error keeps only the first two in
        // the message and passes the exception as the throwable.
        assertEquals("upload:7:target", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("upload:8", logs.get(1).msg);
        assertEquals("boom", logs.get(1).throwable.getMessage());
    }
}
