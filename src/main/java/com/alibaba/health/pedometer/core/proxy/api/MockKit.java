/*
 * Returns a debug replacement for an interface from the registered MockProxy. It does so only when
 * an Environment is registered, the app is debuggable and a MockProxy exists; otherwise it returns
 * null and callers fall back to their normal implementation.
 */
package com.alibaba.health.pedometer.core.proxy.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.MockProxy;

public class MockKit {

    private static Boolean mockEnabled = null;

    public static <T> T mock(Class<T> interfaceClass) {
        Environment environment = HealthProxy.get(Environment.class);
        if (environment == null || !isDebuggable(environment.getContext())) {
            return null;
        }

        MockProxy mockProxy = HealthProxy.get(MockProxy.class);
        if (mockProxy == null) {
            return null;
        }
        HealthLogger.d("HealthPedometer#MockKit", "mock:" + interfaceClass.getSimpleName());

        return mockProxy.mock(interfaceClass);
    }

    private static boolean isDebuggable(Context context) {
        // The debuggable result is cached after the first call, and any failure while reading it,
        // such as a null context, caches false.
        if (mockEnabled != null) {
            return mockEnabled;
        }

        try {
            mockEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable e) {
            mockEnabled = false;
        }

        return mockEnabled;
    }
}
