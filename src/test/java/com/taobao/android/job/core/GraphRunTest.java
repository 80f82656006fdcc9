/*
 * Runs a small task graph through the stage scheduler and checks order, threads and completion.
 * Each task records its id and thread name; task S blocks on a latch and B throws. The test
 * expects the immediate head task H to run on the calling thread before runStage returns, and
 * dependencies to be honoured. It also expects the immediate task C to run on the same pool thread
 * as A, completion to be signalled while the skip-marked S still blocks, and the summary to list B
 * as failed.
 */
package com.taobao.android.job.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.android.job.core.task.ExecutionSummary;
import com.taobao.android.job.core.task.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GraphRunTest {

    /**
     * A thread-safe list, because tasks append from pool threads while the test thread reads.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();
    private final Map<String, String> threads = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Tasks by id; the scheduler gets them through the anonymous lookup passed to createStage.
     */
    private final Map<String, com.taobao.android.job.core.task.e<String, Void>> tasks = new HashMap<>();
    /**
     * Holds S inside execute until the test has checked completion; S gives up after 5 s if never
     * released.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    /**
     * immediate and skip go to shouldRunImmediately and setSkipRunCompleted; fail makes the task
     * throw after its run is recorded, so a failing task still appears in ran.
     */
    private void task(final String id, boolean immediate, boolean skip, final boolean fail) {
        com.taobao.android.job.core.task.e<String, Void> t = new com.taobao.android.job.core.task.e<String, Void>() {
            @Override
            public Void execute() {
                threads.put(id, Thread.currentThread().getName());
                if (id.equals("S")) {
                    try {
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
                ran.add(id);
                if (fail) {
                    throw new IllegalStateException(id);
                }
                return null;
            }
        };
        t.setId(id);
        t.shouldRunImmediately(immediate);
        t.setSkipRunCompleted(skip);
        tasks.put(id, t);
    }

    @Test
    public void runsInDependencyOrderInlineImmediateAndSkipsWaitingForSkipTasks() throws Exception {
        task("H", true, false, false);
        task("A", false, false, false);
        task("B", false, false, true);
        task("C", true, false, false);
        task("D", false, false, false);
        task("S", false, true, false);
        // The context is given a pool of three threads.
        b<String, Void> context = new b<>(Executors.newFixedThreadPool(3));
        StageScheduler<String, Void> scheduler = SchedulerFactory.create(context);
        e<String, Void> graph = (e<String, Void>) scheduler.createStage("test", new g<String, Void>() {
            @Override
            public com.taobao.android.job.core.task.e<String, Void> a(String id) {
                return tasks.get(id);
            }
        }, null, context);
        i.a(graph).b("A").b("S").a("A", "B").a("A", "C").a("B", "D").a("C", "D").a("H");

        final CountDownLatch done = new CountDownLatch(1);
        ExecutionSummary summary = scheduler.runStage(k.DEFERRABLE, graph).second;
        // H (immediate, head of every root) ran on this thread before runStage returned.
        assertEquals(Thread.currentThread().getName(), threads.get("H"));
        summary.whenDone(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // whenDone is expected to fire within 5 s while release is still closed, so completion
        // does not wait on S.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Complete while the skip task S is still blocked.
        assertFalse(ran.contains("S"));
        // Lets S finish so its pool thread is freed.
        release.countDown();

        assertEquals("H", ran.get(0));
        // indexOf gives -1 for an id that never ran, so each check fails unless its right-hand
        // task ran; together the checks require B, C and D to have run, D even though B threw.
        assertTrue(ran.indexOf("A") < ran.indexOf("B"));
        assertTrue(ran.indexOf("A") < ran.indexOf("C"));
        assertTrue(ran.indexOf("B") < ran.indexOf("D"));
        assertTrue(ran.indexOf("C") < ran.indexOf("D"));
        // C is immediate: it ran inline on the thread that finished A, an executor thread.
        assertEquals(threads.get("A"), threads.get("C"));
        // A ran on a pool thread rather than the test thread, so matching C's thread to A's also
        // shows that C was not run on the caller.
        assertFalse(threads.get("A").equals(Thread.currentThread().getName()));
        // B threw, so the summary text ends by listing it as the only failed task.
        assertTrue(summary.toString().endsWith(", failed [B]"));
    }
}
