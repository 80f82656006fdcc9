package com.taobao.android.hresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.boot.MaterialCenter;
import app.boot.MaterialInfo;
import app.boot.MaterialProvider;

@RunWith(RobolectricTestRunner.class)
public class HResourceManagerTest {
    private final List<String> asked = new ArrayList<>();
    private final Provider provider = new Provider("p", true);
    private final Provider disabled = new Provider("off", false);

    private class Provider implements MaterialProvider {
        private final String name;
        private final boolean enabled;

        Provider(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }

        @Override
        public MaterialInfo getMaterial(int scene, String detail, String bizid, String bid, Object... args) {
            asked.add(name + " material " + scene + " " + detail + " " + bizid + " " + bid + " " + Arrays.toString(args));
            return new MaterialInfo(scene, name, detail);
        }

        @Override
        public MaterialInfo getSceneMaterial(int scene, Object... args) {
            asked.add(name + " scene " + scene);
            return scene < 0 ? null : new MaterialInfo(scene, name, null);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }
    }

    @After
    public void tearDown() {
        MaterialCenter.getInstance().unregisterProvider(disabled);
        MaterialCenter.getInstance().unregisterProvider(provider);
    }

    @Test
    public void registeredProviderAnswersMaterialAndSceneRequests() {
        MaterialCenter center = MaterialCenter.getInstance();
        assertNull(center.requestSceneMaterial(1));
        center.registerProvider(disabled);
        center.registerProvider(provider);

        MaterialInfo info = center.requestMaterial(3, "d", "biz", "b", "x");
        assertEquals("p", info.provider);
        assertEquals("d", info.content);
        assertEquals(4, center.requestSceneMaterial(4).scene);
        assertNull(center.requestSceneMaterial(-1));
        assertEquals(Arrays.asList("p material 3 d biz b [x]", "p scene 4", "p scene -1"), asked);
    }

    @Test
    public void managerEntersScenesOnceInitialized() {
        MaterialCenter.getInstance().registerProvider(provider);
        HResourceManager manager = HResourceManager.getInstance();
        assertFalse(manager.enterScene(5, "d", "k"));
        assertNull(manager.getSceneMaterial(5));
        assertTrue(asked.isEmpty());

        manager.init("shop", new SceneConfig(Collections.singletonMap("home", "5|首页")));
        manager.enterSceneByKey("home", 0);
        assertFalse(manager.enterScene(5, "again", "k"));
        assertFalse(manager.enterScene(0, "none", "k"));
        assertTrue(manager.enterScene(6, "list", "key6"));
        manager.enterSceneByKey("unknown", 0);
        assertEquals(Arrays.asList("p material 5 进入 首页 shop home []", "p scene 5",
                "p material 6 list shop key6 []", "p scene 6"), asked);
    }
}
