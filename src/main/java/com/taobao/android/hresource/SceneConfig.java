package com.taobao.android.hresource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Scene table of {@link HResourceManager}: maps a scene key to "sceneId|description".
 */
public class SceneConfig {
    private final Map<String, String> sceneMap;

    public SceneConfig(Map<String, String> sceneMap) {
        this.sceneMap = Collections.unmodifiableMap(new HashMap<String, String>(sceneMap));
    }

    public Map<String, String> getSceneMap() {
        return sceneMap;
    }
}
