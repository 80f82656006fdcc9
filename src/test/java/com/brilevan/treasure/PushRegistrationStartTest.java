package com.brilevan.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

import app.boot.AppInfo2;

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
        TaobaoRegister.setAgooMsgReceiveService(null);
        TaobaoRegister.setEnv(RuntimeEnvironment.getApplication(), -1);
        BootRun.start(SplashActivity.class);
        BootRun.advance(1000);
        Activity home = BootRun.followNext();
        assertTrue(BootRun.runUntil(() -> BootRun.indexOf(BootRun.tasks(), "kj") >= 0, 20000));

        assertEquals(TaobaoIntentService.class.getName(), TaobaoRegister.getAgooMsgReceiveService());
        assertEquals(AppInfo2.getEnvMode(), TaobaoRegister.getEnv());
        assertEquals(AppInfo2.getAppKey(), TaobaoRegister.getAppKey());
        // Home resumed before the task ran; push tracking starts from it.
        assertSame(home, PushManager.getInstance().getCurrentActivity());
    }
}
