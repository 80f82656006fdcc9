/*
 * Invocation handler behind a dynamic proxy of IOrangeApiService that overlays locally stored mock
 * values on config lookups. Overrides live in an in-memory map from namespace to key to value; it
 * is loaded from KvCache at construction and written back whole after each addition. Only
 * getConfigs is intercepted. A real result is wrapped in TaoLiveMockedKV, which checks the
 * overrides on every read. When the service returns null, a non-empty override map for that
 * namespace is returned instead. Every other method goes straight to the wrapped service.
 */
package com.brilevan.treasure.devkit.orange;

import android.text.TextUtils;

import com.taobao.orange.aidl.IOrangeApiService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import app.boot.AppLog;
import app.boot.KvCache;

public class TaoLiveMockOrangeServiceProxy implements InvocationHandler {

    private IOrangeApiService service;

    /**
     * Holds the whole override map under the entry "MockOrange", the same string used as the cache
     * name.
     */
    private KvCache<Map<String, Map<String ,String>>> kvStore;

    private Map<String, Map<String ,String>> mockConfigs;

    public TaoLiveMockOrangeServiceProxy(IOrangeApiService service) {
        this.service = service;
        this.kvStore = new KvCache<>("MockOrange");
        mockConfigs = loadMockConfigs("MockOrange");
        if (mockConfigs == null) {
            mockConfigs = new HashMap<>();
        }
        // The most recently constructed handler becomes the static instance the mock screen uses.
        instance = this;
    }

    private static TaoLiveMockOrangeServiceProxy instance;

    public static TaoLiveMockOrangeServiceProxy getInstance() {
        return instance;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if ("getConfigs".equals(name)) {
            // The real call always runs first, and args[0] is taken as the namespace.
            Map kv = (Map) method.invoke(service, args);
            String nameSpace = (String) args[0];
            if (kv != null) {
                return new TaoLiveMockedKV(nameSpace, kv);
            }
            // This is the live override map, so later mocks for this namespace show up in it too.
            Map<String ,String> mockConfigKV =  mockConfigs.get(nameSpace);
            if (mockConfigKV != null && !mockConfigKV.isEmpty()) {
                return mockConfigKV;
            }
        }
        return method.invoke(service, args);
    }

    public class TaoLiveMockedKV extends HashMap<String,String> {

        private String nameSpace;
        private Map<String,String> kv;

        public TaoLiveMockedKV(String nameSpace, Map<String,String> kv) {
            // The copy plus putAll let size, entrySet and iteration see the overrides present at
            // wrap time, while get and containsKey below also see overrides added later.
            super(kv);
            this.nameSpace = nameSpace;
            this.kv = kv;
            Map<String,String> configs = mockConfigs.get(nameSpace);
            if (configs != null) {
                putAll(configs);
            }
        }

        @Override
        public String get(Object key) {
            Map<String,String> configs = mockConfigs.get(nameSpace);
            if (configs != null && !configs.isEmpty()) {
                String newValue = configs.get(key);
                // An empty override value falls back to the real value, though addMockConfig never
                // stores an empty one.
                if (!TextUtils.isEmpty(newValue)) {
                    AppLog.logInfo("MockOrange", "return mocked config nameSpace = " + nameSpace + ", key = " + key + ", value = " + newValue);
                    return newValue;
                }
            }

            String value = kv.get(key);
            AppLog.logInfo("MockOrange", "there is no mocked config, return orange config nameSpace = " + nameSpace + ", key = " + key + ", value = " + value);
            return value;
        }

        @Override
        public boolean containsKey(Object key) {
            Map<String,String> configs = mockConfigs.get(nameSpace);
            if (configs != null && !configs.isEmpty()) {
                return configs.containsKey(key) || this.kv.containsKey(key);
            }
            return this.kv.containsKey(key);
        }
    }

    public Map<String, Map<String ,String>> loadMockConfigs(String nameSpace) {
        return kvStore.get(nameSpace);
    }

    public void addMockConfig(String nameSpace, String key, String value) {
        if (TextUtils.isEmpty(nameSpace) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        Map<String ,String> configs = mockConfigs.get(nameSpace);
        if (null == configs) {
            configs = new HashMap<>();
            mockConfigs.put(nameSpace, configs);
        }
        configs.put(key, value);
        AppLog.logInfo("MockOrange", "mock config success nameSpace = " + nameSpace + ", key = " + key + ", value = " + value);
        kvStore.put("MockOrange", mockConfigs);
    }
}
