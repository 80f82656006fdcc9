package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taobao.orange.OrangeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConfigCenter2Test {

    @Test
    public void answersDefaultsBeforeInitAndSetValuesAfter() throws Exception {
        ConfigCenter2 center = ConfigCenter2.getInstance();
        // The singleton may have been initialised by an earlier test in this JVM.
        ReflectUtils.setFieldValue(ConfigCenter2.class, "initialized", center, false);
        center.registerConfigListener(new String[]{"dt_test_config"});
        OrangeConfig.getInstance().updateConfig("dt_test_config", Collections.singletonMap("flag", "true"));

        assertEquals("false", center.getString("dt_test_config", "flag", "false"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConfigCenter2")) {
            logged |= item.msg.contains("dt_test_config") && item.msg.contains("flag=true");
        }
        assertTrue(logged);

        center.init2(RuntimeEnvironment.getApplication());
        assertTrue(center.getBoolean("dt_test_config", "flag", "false"));
        assertEquals("def", center.getString("dt_test_config", "unset", "def"));
    }
}
