/*
 * Tests SafeExecutor: tasks handed to submit and execute are awaited with timeouts because they
 * may finish after the call returns, and post runs a Task once the main looper is drained. A
 * throwing task is caught rather than escaping. Failures from execute are expected in the
 * AUTH_CRASH_LOG preferences. A CrashSafeTask built with a TokenResultListener reports its failure
 * through onTokenFailed, and buildErrorJson turns a throwable into a JSON error with code
 * "600010".
 */
package com.mobile.auth.gatewayauth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.mobile.auth.gatewayauth.TokenResultListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SafeExecutorTest {

    @Test
    public void submittedTaskRuns() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        // submit returns a Future; the latch lets the test wait up to 5 s for the task instead of
        // assuming it has finished when submit returns.
        Future<?> future = SafeExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ran.countDown();
            }
        });
        assertNotNull(future);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void throwingTaskIsRecordedAndDoesNotEscape() throws Exception {
        SharedPreferences log = RuntimeEnvironment.getApplication()
                .getSharedPreferences("AUTH_CRASH_LOG", Context.MODE_PRIVATE);
        SafeExecutor.execute(new SafeExecutor.CrashSafeTask() {
            @Override
            protected void doWork() {
                throw new IllegalStateException("task broke");
            }
        });
        // The task may finish after execute returns, so the log is polled every 20 ms for up to
        // 5000 ms until the message appears.
        long end = System.currentTimeMillis() + 5000;
        while (!log.getAll().toString().contains("task broke") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(log.getAll().toString().contains("task broke"));

        // A main-thread task's failure goes to its onError, then onFinally runs.
        final List<String> calls = new ArrayList<String>();
        SafeExecutor.post(new SafeExecutor.Task() {
            @Override
            protected void doWork() {
                throw new IllegalArgumentException("ui broke");
            }

            @Override
            protected void onError(Throwable t) {
                calls.add("error:" + t.getMessage());
            }

            @Override
            protected void onFinally() {
                calls.add("finally");
            }
        });
        // Posted tasks run only when the main looper is drained, so idle() runs doWork, onError
        // and onFinally before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Expects exactly two calls in this order: onError with the exception message, then
        // onFinally.
        assertEquals("[error:ui broke, finally]", calls.toString());

        // buildErrorJson returns JSON text; msg must contain "RuntimeException: x", the class name
        // followed by the message as Throwable.toString writes it.
        JSONObject error = new JSONObject(SafeExecutor.buildErrorJson(new RuntimeException("x")));
        assertEquals("600010", error.getString("code"));
        assertTrue(error.getString("msg").contains("RuntimeException: x"));
    }

    @Test
    public void failingTaskTellsItsListener() throws Exception {
        final List<String> failed = new ArrayList<String>();
        // The listener passed to the constructor receives the failure; onTokenSuccess is left
        // empty because only the failure path is exercised.
        SafeExecutor.execute(new SafeExecutor.CrashSafeTask(new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
            }

            @Override
            public void onTokenFailed(String ret) {
                failed.add(ret);
            }
        }) {
            @Override
            protected void doWork() {
                throw new IllegalStateException("token broke");
            }
        });
        // Up to 250 passes of 20 ms, about 5 s, draining the main looper on each pass so anything
        // posted there to reach the listener can run.
        for (int i = 0; i < 250 && failed.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one failure call is expected, and its text must contain the exception message
        // "token broke".
        assertEquals(1, failed.size());
        assertTrue(failed.get(0).contains("token broke"));
    }
}
