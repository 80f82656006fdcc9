/*
 * Checks DelayedAction, which runs a Runnable once on the main looper after its delay and can be
 * cancelled while it is pending. The timing tests advance the looper clock in exact steps to find
 * the moment the action fires, and check that running it or cancelling it is final. The crash test
 * checks that CrashReporter drops a report whose stack shows recursion into its own report method,
 * and that an exception thrown by a delayed action is written to the "AUTH_CRASH_LOG" preferences.
 */
package com.mobile.auth.gatewayauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DelayedActionTest {

    private final AtomicInteger runs = new AtomicInteger();
    private final Runnable count = new Runnable() {
        @Override
        public void run() {
            runs.incrementAndGet();
        }
    };

    @Test
    public void runsOnceAfterItsDelay() {
        DelayedAction action = new DelayedAction(500, count);
        action.schedule();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // 499 ms is not enough and 1 more ms fires it, so the action runs at exactly its 500 ms
        // delay.
        assertEquals(1, runs.get());
        assertTrue(action.isExecuted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, runs.get());
        // Once the action has run there is nothing pending, so cancelIfPending reports false.
        assertFalse(action.cancelIfPending());
    }

    @Test
    public void cancelledBeforeItsDelayNeverRuns() {
        DelayedAction action = new DelayedAction(500, count);
        action.schedule();
        assertTrue(action.cancelIfPending());
        // Calling schedule again after a cancel does not revive the action: nothing runs within 1
        // s.
        action.schedule();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, runs.get());
        assertFalse(action.isExecuted());
    }

    @Test
    public void reportGuardDropsRecursiveCrashes() {
        SharedPreferences log = RuntimeEnvironment.getApplication()
                .getSharedPreferences("AUTH_CRASH_LOG", Context.MODE_PRIVATE);
        Throwable looping = new IllegalStateException("looping");
        StackTraceElement frame = new StackTraceElement(CrashReporter.class.getName(), "report", "CrashReporter.java", 1);
        // Four copies of the CrashReporter.report frame make the trace look like report calling
        // itself, and such a report is not stored.
        looping.setStackTrace(new StackTraceElement[] {frame, frame, frame, frame});
        CrashReporter.report(looping);
        assertFalse(log.getAll().toString().contains("looping"));

        new DelayedAction(10, new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("delayed broke");
            }
        }).schedule();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The exception thrown inside the delayed action does not stop the test; it is caught and
        // ends up in the crash log.
        assertTrue(log.getAll().toString().contains("delayed broke"));
    }
}
