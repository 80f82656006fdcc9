package com.brilevan.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.brilevan.treasure.base.push.TaobaoIntentService;
import com.brilevan.treasure.splash.SplashActivity;
import com.taobao.agoo.TaobaoRegister;
import com.taobao.live.pushsdk.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The idle boot task "kj" registers the app with the push channel and starts push tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProvisionedStartTest.ProvisionedApp.class)
public class PushRegistrationStartTest {

    @After
    public void finish() {
        BootRun.finishAll();
    }

    @Test
    public void idleTaskRegistersWithThePushChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TaobaoRegister.setAgooMsgReceiveService(null);
        BootRun.start(SplashActivity.class);
        BootRun.advance(1000);
        Activity home = BootRun.followNext();
        assertTrue(BootRun.runUntil(() -> BootRun.indexOf(BootRun.tasks(), "kj") >= 0, 20000));
        BootRun.advance(100);
        // The channel took the app key and receive service, and hands messages to that service.
        assertTrue(ShadowLog.getLogsForTag("PushManager").stream().anyMatch(item -> item.msg.startsWith("register success")));
        shadowOf(app).clearStartedServices();
        assertTrue(TaobaoRegister.deliverMessage(app, "m1", "{}"));
        assertEquals(TaobaoIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Home resumed before the task ran; push tracking starts from it.
        assertSame(home, PushManager.getInstance().getCurrentActivity());
    }
}
