/*
 * Checks that TaskScheduleService runs work on the pool picked by ScheduleType, after a delay, or
 * with pool sizes pushed through OrangeConfig. The shared task records the name of its thread and
 * counts down a latch. Each test posts it, waits on the latch with a timeout and checks the
 * thread-name prefix of the pool used. AppContext is attached before each test, and the scheduler
 * config key is emptied afterwards so that a pushed config does not reach later tests.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilevan.treasure.base.service.basic.ScheduleType;
import com.taobao.orange.OrangeConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskScheduleServiceTest {

    private final AtomicReference<String> threadName = new AtomicReference<>();
    private final CountDownLatch ran = new CountDownLatch(1);
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            threadName.set(Thread.currentThread().getName());
            ran.countDown();
        }
    };

    @Before
    public void attach() {
        AppContext.getInstance().attach(RuntimeEnvironment.getApplication());
    }

    @After
    public void clearConfig() {
        OrangeConfig.getInstance().updateConfig("dt_scheduler_config", Collections.<String, String>emptyMap());
    }

    @Test
    public void runsPostedTaskOnThePoolOfItsType() throws Exception {
        new TaskScheduleService().post(ScheduleType.NORMAL, task);

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(threadName.get(), threadName.get().startsWith("NORMAL_"));
    }

    @Test
    public void runsNamedTaskUnderItsName() throws Exception {
        final TaskScheduleService scheduler = new TaskScheduleService();
        final List<String> running = new ArrayList<>();
        scheduler.postNamed(ScheduleType.IO, "load_profile", new Runnable() {
            @Override
            public void run() {
                // While the task runs, the IO executor's running tasks are TaskWrapper instances,
                // and the name passed to postNamed is read back from them.
                for (Runnable r : scheduler.getExecutor(ScheduleType.IO).getRunningTasks()) {
                    running.add(((TaskWrapper) r).getName());
                }
                task.run();
            }
        });

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(threadName.get(), threadName.get().startsWith("IO_THREAD_"));
        assertEquals(Collections.singletonList("load_profile"), running);
    }

    @Test
    public void runsDelayedTaskOnlyAfterItsDelay() throws Exception {
        // The delay runs on the main looper's clock. Nothing runs within 200 ms of real time, and
        // only once the looper is moved on a full second does the task run, on the thread named
        // base.bg.
        new TaskScheduleService().postDelayedNamed(task, "later", 1000);

        assertTrue(!ran.await(200, TimeUnit.MILLISECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals("base.bg", threadName.get());
    }

    @Test
    public void runsScheduledTaskAfterItsDelay() throws Exception {
        long start = System.nanoTime();
        new TaskScheduleService().scheduleWithDelay(task, 100, TimeUnit.MILLISECONDS);

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // scheduleWithDelay waits in real time, so at least 100 ms must have passed by the time
        // the latch opens.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(100));
        assertTrue(threadName.get(), threadName.get().startsWith("SCHEDULED_"));
    }

    @Test
    public void buildsPoolsFromPushedConfig() {
        // The pushed JSON gives the normal pool 3 core and 5 max threads, a 7 second keep-alive
        // and a queue size of 0. The executor shows that size as a queue with no remaining
        // capacity.
        ConfigCenter2.getInstance().init2(RuntimeEnvironment.getApplication());
        OrangeConfig.getInstance().updateConfig("dt_scheduler_config", Collections.singletonMap("scheduler",
                "{\"normal\":{\"coreSize\":3,\"maxSize\":5,\"keepAlive\":7,\"queueSize\":0}}"));

        ThreadPoolExecutor normal = new TaskScheduleService().getExecutor(ScheduleType.NORMAL);

        assertEquals(3, normal.getCorePoolSize());
        assertEquals(5, normal.getMaximumPoolSize());
        assertEquals(7, normal.getKeepAliveTime(TimeUnit.SECONDS));
        assertEquals(0, normal.getQueue().remainingCapacity());
    }
}
