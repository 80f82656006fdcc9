/*
 * Checks PushSettings in two parts: the foreground push switch, and the banner fatigue limit. The
 * limit comes from the BannerPushLimit remote switch. The count is kept in the "pushRecord"
 * preference as a JSON object with a timestamps array.
 */
package com.taobao.live.pushsdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taobao.live.base.support.SharedPreferencesHelper;
import com.taobao.live.pushsdk.PushTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    @Test
    public void foregroundSwitchDefaultsOnAndIsKept() {
        PushTestSupport.setUp();
        // With no stored value the switch reads as enabled.
        assertTrue(PushSettings.isForegroundPushEnabled());
        PushSettings.setForegroundPushEnabled(false);
        assertFalse(PushSettings.isForegroundPushEnabled());
    }

    @Test
    public void fatigueCountsTodayAgainstTheConfiguredLimit() {
        Application app = PushTestSupport.setUp("BannerPushLimit", "3");
        // Twenty-six hours back always falls before the start of the current day, even on a
        // 25-hour day, whatever the current clock time.
        long yesterday = System.currentTimeMillis() - 26L * 3600 * 1000;
        SharedPreferencesHelper.setString(app, "pushRecord", "{\"timestamps\":[" + yesterday + "]}");
        // Only yesterday's push on record: not reached, and the old record is dropped.
        assertFalse(PushSettings.isPushLimitReached());
        // The stale record is dropped by the limit check itself, so the key no longer exists
        // afterwards.
        assertNull(SharedPreferencesHelper.getString(app, "pushRecord"));

        PushSettings.recordPush();
        PushSettings.recordPush();
        assertFalse(PushSettings.isPushLimitReached());
        // With a limit of 3, two recorded pushes are still under it and the third reaches it, so
        // the check holds once the count equals the limit.
        PushSettings.recordPush();
        assertTrue(PushSettings.isPushLimitReached());
    }
}
