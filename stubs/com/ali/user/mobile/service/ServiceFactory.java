// Stand-in for the sign-in SDK's service registry: the carrier number-auth and face check
// stand-ins.
package com.ali.user.mobile.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<Class<?>, Object>();

    static {
        SERVICES.put(NumberAuthService.class, new SimNumberAuthService());
        SERVICES.put(FaceService.class, new FaceService() {
            @Override
            public boolean verify(long havanaId) {
                return false;
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        return (T) SERVICES.get(clazz);
    }
}
