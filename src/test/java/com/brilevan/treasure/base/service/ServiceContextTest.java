/*
 * Checks the ServiceContext registry. After initWithApplication, the first service registered
 * under an interface's name is the one returned, a second registration under the same name does
 * not replace it, it has been created with the application, and a type that was never registered
 * looks up as null.
 */
package com.brilevan.treasure.base.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceContextTest {

    /**
     * A marker interface whose class name is the registry key.
     */
    interface ProbeService extends CommonService {
    }

    /**
     * Records the context passed to onCreate, so the test can see which context the registry used.
     */
    static class Probe implements ProbeService {
        Context created;

        @Override
        public void onCreate(Context context) {
            created = context;
        }
    }

    @Test
    public void returnsTheFirstRegisteredServiceCreatedWithTheApplication() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceContext.getInstance().initWithApplication(app);
        Probe first = new Probe();
        ServiceContext.getInstance().registerService(ProbeService.class.getName(), first);
        // A second Probe under the same key; the assertSame below shows that it does not displace
        // the first.
        ServiceContext.getInstance().registerService(ProbeService.class.getName(), new Probe());

        assertSame(first, ServiceContext.getInstance().getService(ProbeService.class));
        assertSame(app, first.created);
        assertNull(ServiceContext.getInstance().getService(Runnable.class));
    }
}
