/*
 * Checks three device helpers under Robolectric. The booster calls answer -1, a drop event with no
 * granted permissions yields null from DragPermissions.request, and WebCoreManager is a singleton
 * that stays ready with the X5 core inactive even after X5 is enabled.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.DragEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    @Test
    public void boosterCallsAnswerMinusOneWhereTheBoosterIsAbsent() {
        assertEquals(-1, MiuiBoosterHelper.checkPermission(1, 2, 3, 4L));
        assertEquals(-1, MiuiBoosterHelper.requestCpuHighFreq(1, 2L, 3, 4, MiuiBoosterHelper.CPU_LEVEL_1, 500L));
        assertEquals(-1, MiuiBoosterHelper.cancelCpuHighFreq(1, 500L));
    }

    @Test
    public void dragWithoutGrantedPermissionsGivesNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every object argument is null, so the drop carries no clip data and no permissions that
        // could be requested.
        DragEvent drop = DragEvent.obtain(DragEvent.ACTION_DROP, 0f, 0f, 0f, 0f, 0, null, null, null, null, null, false);
        assertNull(DragPermissions.request(activity, drop));
    }

    @Test
    public void webCoreIsReadyButNotTheX5CoreOnTheSystemWebView() {
        WebCoreManager manager = WebCoreManager.getInstance();
        assertSame(manager, WebCoreManager.getInstance());
        // Enabling X5 does not make its core active here, yet isReady is still expected to be
        // true.
        manager.setX5Enabled(true);
        assertFalse(manager.isX5CoreActive());
        assertTrue(manager.isReady());
    }
}
