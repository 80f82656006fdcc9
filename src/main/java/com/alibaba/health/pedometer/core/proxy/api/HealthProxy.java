/*
 * Keeps a process-wide registry that maps an interface type to its registered implementation,
 * which other classes look up with get. set checks that the type is an interface extending Proxy
 * and that the object implements it, then replaces any earlier entry. get and remove return null
 * when nothing is registered.
 */
package com.alibaba.health.pedometer.core.proxy.api;

import com.alibaba.health.pedometer.core.proxy.Proxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HealthProxy {

    private static final Map<Class, Object> proxies = new ConcurrentHashMap<>();

    public static <T> void set(Class<? super T> interfaceClass, final T proxy) {
        if (interfaceClass == null) {
            return;
        }
        // A null proxy fails isInstance, so it is rejected here rather than stored.
        if (!interfaceClass.isInterface()
                || !Proxy.class.isAssignableFrom(interfaceClass)
                || !interfaceClass.isInstance(proxy)) {
            throw new IllegalArgumentException("illegal proxy class!");
        }
        synchronized (proxies) {
            proxies.put(interfaceClass, proxy);
        }
    }

    public static <T> T get(Class<? super T> interfaceClass) {
        if (interfaceClass == null) {
            return null;
        }
        // The cast is unchecked, but set only stores objects that are instances of their key type.
        Object proxy = proxies.get(interfaceClass);
        if (proxy != null) {
            return (T) proxy;
        }
        return null;
    }

    public static <T> T remove(Class<? super T> interfaceClass) {
        if (interfaceClass == null) {
            return null;
        }
        Object proxy = proxies.remove(interfaceClass);
        if (proxy != null) {
            return (T) proxy;
        }
        return null;
    }

    public static boolean isEmpty() {
        return proxies.isEmpty();
    }

}
