package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilevan.treasure.base.push.TaobaoIntentService;
import com.taobao.agoo.TaobaoRegister;
import com.taobao.live.pushsdk.PushTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTaskTest {

    @Test
    public void idleTaskRegistersWithThePushChannel() {
        PushTestSupport.setUp();
        new PushTask().execute();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AppInfo2.getEnvMode(), TaobaoRegister.getEnv());
        assertEquals(TaobaoIntentService.class.getName(), TaobaoRegister.getAgooMsgReceiveService());
        assertEquals(AppInfo2.getAppKey(), TaobaoRegister.getAppKey());
        assertEquals(AppInfo2.getFullTtid(), TaobaoRegister.getTtid());
        assertNotNull(TaobaoRegister.getDeviceToken());
    }
}
