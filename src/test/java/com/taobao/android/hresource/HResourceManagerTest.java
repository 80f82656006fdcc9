/*
 * Checks that HResourceManager refuses scenes before init, and applies scene rules after init with
 * a SceneConfig that maps keys to scene entries.
 */
package com.taobao.android.hresource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HResourceManagerTest {

    @Test
    public void managerEntersScenesOnceInitialized() {
        HResourceManager manager = HResourceManager.getInstance();
        // Before init, entering any scene is expected to return false.
        assertFalse(manager.enterScene(5, "d", "k"));

        // After entering by the key "home", scene 5, whose number opens that entry, and scene 0
        // are refused while scene 6 is accepted.
        manager.init("shop", new SceneConfig(Collections.singletonMap("home", "5|首页")));
        manager.enterSceneByKey("home", 0);
        assertFalse(manager.enterScene(5, "again", "k"));
        assertFalse(manager.enterScene(0, "none", "k"));
        assertTrue(manager.enterScene(6, "list", "key6"));
    }
}
