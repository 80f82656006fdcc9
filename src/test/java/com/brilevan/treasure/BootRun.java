package com.brilevan.treasure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Drives a start under Robolectric: advances the main looper while the boot's own threads run,
 * follows started activities, and reads back the boot tasks in the order they finished.
 */
final class BootRun {

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private BootRun() {
    }

    /** Builds an activity up to resumed; finishAll takes it down again. */
    static <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller.get();
    }

    /** Takes every activity started here down to destroyed, so no later test sees it running. */
    static void finishAll() {
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Advances the main looper's clock, running what falls due. */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Advances the main looper in 100 ms steps until the condition holds; false on timeout. */
    static boolean runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }

    /** Starts the next activity the app asked for, up to resumed; null if none was asked for. */
    static Activity followNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            // an intent without a component (Nav's VIEW intents) goes where the system would resolve it
            String name = next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Boot tasks in the order they finished, each "id@thread". */
    static List<String> tasks() {
        List<String> tasks = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TaskResultHandler")) {
            String[] words = item.msg.split(" ");
            tasks.add(words[1] + "@" + item.msg.substring(item.msg.indexOf(" on ") + 4).split(",")[0]);
        }
        return tasks;
    }

    /** Boot tasks that failed, with their errors. */
    static List<String> failed() {
        List<String> failed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TaskResultHandler")) {
            if (item.msg.contains(" failed ")) {
                failed.add(item.msg + ": " + item.throwable);
            }
        }
        return failed;
    }

    static int indexOf(List<String> tasks, String id) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).startsWith(id + "@")) {
                return i;
            }
        }
        return -1;
    }
}
