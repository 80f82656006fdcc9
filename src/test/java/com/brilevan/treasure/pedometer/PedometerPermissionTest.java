/*
 * Checks the activity-recognition permission request that PedometerManager.checkPermission makes,
 * with HomeActivity as its host. setUp denies the permission, initialises the manager and the
 * services the home screen needs, and builds the activity. askThroughHome records listener
 * callbacks in results and returns the last request that Robolectric captured. Each test feeds a
 * grant or a denial back through onRequestPermissionsResult with that request's code. After a
 * grant, the SDK's own permission check for its first pedometer must pass too.
 */
package com.brilevan.treasure.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.alibaba.health.pedometer.PedometerTestSupport;
import com.alibaba.health.pedometer.core.PedometerSDK;
import com.alibaba.health.pedometer.core.datasource.feature.RequestPermissionListener;
import com.brilevan.treasure.base.login.LoginFacade;
import com.brilevan.treasure.base.service.ServiceContext;
import com.brilevan.treasure.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.boot.WarmUpService;
import app.boot.WarmUpServiceImpl;

@RunWith(RobolectricTestRunner.class)
public class PedometerPermissionTest {

    private static final String RECOGNITION = "android.permission.ACTIVITY_RECOGNITION";
    private Application app;
    private HomeActivity home;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PedometerTestSupport.prepareDevice(app);
        // Denied from the start, so checkPermission has to issue a request instead of answering at
        // once.
        shadowOf(app).denyPermissions(RECOGNITION);
        PedometerManager.init();
        // What the boot tasks set up before the home page opens.
        ServiceContext.getInstance().initWithApplication(app);
        ServiceContext.getInstance().registerService(WarmUpService.class.getName(), new WarmUpServiceImpl());
        LoginFacade.init(app);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private ShadowActivity.PermissionsRequest askThroughHome() {
        new PedometerManager().checkPermission(home, new RequestPermissionListener() {
            @Override
            public void onPermissionGranted() {
                results.add("granted");
            }

            @Override
            public void onPermissionDenied() {
                results.add("denied");
            }
        });
        // Returns null if no request was made; the tests index into it directly, so a skipped
        // request fails there.
        return shadowOf(home).getLastRequestedPermission();
    }

    @Test
    public void grantReachesTheListenerAndIsRemembered() {
        ShadowActivity.PermissionsRequest request = askThroughHome();
        assertEquals(RECOGNITION, request.requestedPermissions[0]);

        // Granted on the shadow application as well, so permission checks made after the callback
        // see the same state that the result array reports.
        shadowOf(app).grantPermissions(RECOGNITION);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Exactly one callback, and only the grant.
        assertEquals("[granted]", results.toString());
        assertTrue(PedometerSDK.checkPermission(PedometerSDK.getSupportPedometer().get(0)));
    }

    @Test
    public void denialReachesTheListener() {
        ShadowActivity.PermissionsRequest request = askThroughHome();

        // The permission stays denied on the shadow application, matching the result array.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("[denied]", results.toString());
    }
}
