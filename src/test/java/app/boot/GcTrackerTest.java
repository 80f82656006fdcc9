/*
 * Verifies that after ApmFacade.init3 starts GC tracking, collections are reported to listeners on
 * the application GC dispatcher, and that reporting goes on past the first collection. The
 * counting listener is registered before init3, so no report can slip past it. The test then
 * forces collections until two reports arrive or twenty seconds pass.
 */
package app.boot;

import static org.junit.Assert.assertTrue;

import com.taobao.monitor.impl.trace.ApplicationGCDispatcher;
import com.taobao.monitor.impl.trace.DispatcherManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GcTrackerTest {

    @Test
    public void afterStartEachCollectionReachesGcListenersAndRearmsTheSentinel() throws Exception {
        // The application is attached to AppContext before init3 is called.
        AppContext.getInstance().attach(RuntimeEnvironment.getApplication());
        final AtomicInteger collections = new AtomicInteger();
        DispatcherManager.getDispatcher("APPLICATION_GC_DISPATCHER").addListener(new ApplicationGCDispatcher.GcListener() {
            @Override
            public void onGc() {
                collections.incrementAndGet();
            }
        });

        ApmFacade.init3(RuntimeEnvironment.getApplication());

        // A second report needs the sentinel that the background listener made on the first.
        long deadline = System.currentTimeMillis() + 20000;
        // System.gc is only a request, so the loop keeps asking and finalizing with 20 ms pauses
        // until two reports arrive or the deadline passes.
        while (collections.get() < 2 && System.currentTimeMillis() < deadline) {
            System.gc();
            System.runFinalization();
            Thread.sleep(20);
        }
        assertTrue("collections seen: " + collections.get(), collections.get() >= 2);
    }
}
