// Stand-in for the security guard SDK: one manager per process that hands out its components.
// The static data store reads its values from the "security_guard_store" preferences.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class SecurityGuardManager {

    public interface StaticDataStoreComponent {
        String getExtraData(String key, String authCode);
    }

    public interface StaticDataEncryptComponent {
    }

    public interface UMIDComponent {
    }

    private static SecurityGuardManager instance;

    private final Context context;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private SecurityGuardManager(Context context) {
        this.context = context;
    }

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("no context");
        }
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SecurityGuardManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Each component is a proxy cached per interface whose methods return null, toString and
     * equals aside, unlike the SDK, whose components do the actual work.
     */
    public synchronized <T> T getInterface(Class<T> type) {
        Object component = components.get(type);
        if (component == null) {
            component = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("toString")) {
                        return "component " + method.getDeclaringClass().getSimpleName();
                    }
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                }
            });
            components.put(type, component);
        }
        return type.cast(component);
    }

    public StaticDataEncryptComponent getStaticDataEncryptComp() {
        return getInterface(StaticDataEncryptComponent.class);
    }

    public UMIDComponent getUMIDComp() {
        return getInterface(UMIDComponent.class);
    }

    /**
     * authCode is ignored here, unlike the SDK, which uses it to choose its protected data.
     */
    public StaticDataStoreComponent getStaticDataStoreComp() {
        final SharedPreferences store = context.getSharedPreferences("security_guard_store", Context.MODE_PRIVATE);
        return new StaticDataStoreComponent() {
            @Override
            public String getExtraData(String key, String authCode) {
                return store.getString(key, null);
            }
        };
    }
}
