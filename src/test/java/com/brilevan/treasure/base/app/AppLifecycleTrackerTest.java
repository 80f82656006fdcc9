/*
 * Checks that the shared AppLifecycleTracker reports foreground once when the first of two
 * activities starts and background once when the last one stops, through a listener that records
 * the events in order. Before the test, the private started counter is reset by reflection, then
 * the tracker is registered for the application's activity lifecycle callbacks and given the
 * listener; after the test it is unregistered from the application.
 */
package com.brilevan.treasure.base.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTrackerTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Appends in call order, so the final list shows both how many reports came and in which
     * order.
     */
    private final AppLifecycleTracker.AppStateListener listener = new AppLifecycleTracker.AppStateListener() {
        @Override
        public void onForeground(Activity activity) {
            events.add("foreground");
        }

        @Override
        public void onBackground(Activity activity) {
            events.add("background");
        }
    };

    @Before
    public void register() throws Exception {
        // The tracker is one per process and the application registers it; activities that other
        // tests left started under Robolectric still count, so start this test from none.
        Field startedCount = AppLifecycleTracker.class.getDeclaredField("startedCount");
        startedCount.setAccessible(true);
        // setInt works only because the field is an int; a renamed or retyped field makes this
        // setup throw before the test runs.
        startedCount.setInt(AppLifecycleTracker.getInstance(), 0);
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(AppLifecycleTracker.getInstance());
        AppLifecycleTracker.getInstance().registerAppStateListener(listener);
    }

    @After
    public void unregister() {
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(AppLifecycleTracker.getInstance());
    }

    @Test
    public void reportsForegroundOnFirstStartAndBackgroundOnLastStop() {
        // Both activities are started, so the counter goes 0, 1, 2; only the step from 0 must
        // produce a report.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Stopping both takes the counter 2, 1, 0; only reaching 0 must report background, so the
        // list must hold exactly two events.
        first.pause().stop();
        second.pause().stop();

        List<String> expected = new ArrayList<>();
        expected.add("foreground");
        expected.add("background");
        assertEquals(expected, events);
    }
}
