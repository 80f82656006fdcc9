// Stand-in for the config-center SDK's implementation: reads go through mRemoteService (the
// developer kit replaces that field by reflection), values live in an in-memory map.
package com.taobao.orange;

import com.taobao.orange.aidl.IOrangeApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrangeConfigImpl extends OrangeConfig {

    private final Map<String, Map<String, String>> store = new ConcurrentHashMap<>();
    private final Map<String, List<OConfigListener>> listeners = new ConcurrentHashMap<>();

    IOrangeApiService mRemoteService = new IOrangeApiService() {
        @Override
        public Map<String, String> getConfigs(String namespace) {
            return store.get(namespace);
        }
    };

    @Override
    public String getConfig(String namespace, String key, String defVal) {
        Map<String, String> configs = mRemoteService.getConfigs(namespace);
        if (configs == null) {
            return defVal;
        }
        String value = configs.get(key);
        return value == null ? defVal : value;
    }

    @Override
    public void registerListener(String[] namespaces, OConfigListener listener, boolean append) {
        for (String namespace : namespaces) {
            List<OConfigListener> list = listeners.get(namespace);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(namespace, list);
            }
            list.add(listener);
        }
    }

    @Override
    public void updateConfig(String namespace, Map<String, String> values) {
        store.put(namespace, new HashMap<>(values));
        List<OConfigListener> list = listeners.get(namespace);
        if (list != null) {
            for (OConfigListener listener : new ArrayList<>(list)) {
                listener.onConfigUpdate(namespace, new HashMap<>(values));
            }
        }
    }
}
