/*
 * Keeps a concurrent map from interface name to holder, filled at construction from
 * ServiceDescriptions and later by register. Lazy descriptions get an empty holder that
 * findService fills on first lookup, under a lock on the description; other descriptions are
 * created at once, and a failed creation leaves no entry. Instances are built by loading the class
 * through the Application's class loader, so ServiceContext must already hold the Application when
 * the singleton is first built.
 */
package com.brilevan.treasure.base.service;

import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import app.boot.AppLog;

/**
 * 服务管理器
 */
public class ServiceManagerImpl implements ServiceManager {

    /**
     * The key is the interface name, which getService takes from the class's fully qualified name.
     */
    private final ConcurrentMap<String, ServiceHolder> services = new ConcurrentHashMap<>();
    private Handler handler;

    @SuppressWarnings("unused")
    @Keep
    private static ServiceManagerImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ServiceManagerImpl INSTANCE = new ServiceManagerImpl();
    }

    private ServiceManagerImpl() {
        // new Handler() binds to the constructing thread's Looper, so the first getInstance call
        // must come from a thread that has one.
        handler = new Handler();
        AppLog.logInfo("ServiceManagerImpl", "ServiceManager init");
        long startTs = SystemClock.elapsedRealtime();
        initServiceDescriptions();
        AppLog.logInfo("ServiceManagerImpl", "init ServiceDescription finish, cost = " + (SystemClock.elapsedRealtime() - startTs));
    }

    private void initServiceDescriptions() {
        final Map<String, ServiceDescription> subs;
        if (null instanceof Map) {
            subs = null;
        } else {
            subs = new HashMap<>();
        }
        // subs is a fresh copy, so the loop walks a snapshot rather than the shared static map.
        subs.putAll(ServiceDescriptions.getDescriptions());
        for (Map.Entry<String, ServiceDescription> entry : subs.entrySet()) {
            String interfaceName = entry.getKey();
            ServiceDescription description = entry.getValue();
            if (description.isLazy()) {
                services.put(interfaceName, new ServiceHolder<CommonService>(null, description));
                AppLog.logInfo("ServiceManagerImpl", "initServiceDescription -- add a lazy service " + interfaceName);
            } else {
                long findStartTs = SystemClock.elapsedRealtime();
                CommonService service = createService(description.getClassName());
                // A failed eager creation puts nothing, so later lookups of that name return null
                // and do not retry.
                if (null != service) {
                    services.put(interfaceName, new ServiceHolder<>(service, description));
                    AppLog.logInfo("ServiceManagerImpl", "initServiceDescription -- pre create service cost " +
                            (SystemClock.elapsedRealtime() - findStartTs) + ", interface = " + interfaceName);
                }
            }
        }
    }

    /**
     * 注册一个服务到管理器中，已注册的接口名不会被覆盖
     */
    @Override
    public void register(String interfaceName, CommonService service) {
        if (TextUtils.isEmpty(interfaceName) || service == null) {
            return;
        }

        // The first registration wins, and a lazy placeholder holder also counts, so register is
        // ignored for any name that has a description.
        if (services.get(interfaceName) != null) {
            return;
        }

        // Stored with a null description; onCreate runs after the put, with the Application from
        // ServiceContext.
        services.put(interfaceName, new ServiceHolder<CommonService>(service, null));
        service.onCreate(ServiceContext.getInstance().getApplication());
        AppLog.logInfo("ServiceManagerImpl", "register interfaceName = " + interfaceName + ", service = " + service);
    }

    /**
     * 通过接口名称获取实现服务，懒加载的服务在首次获取时创建
     */
    public Object findService(String interfaceName) {

        if (TextUtils.isEmpty(interfaceName)) {
            return null;
        }

        ServiceHolder holder = services.get(interfaceName);
        if (holder == null) {
            return null;
        }

        // Fast path without locking, for services already created or registered.
        if (holder.getService() != null) {
            return holder.getService();
        }

        final ServiceDescription description = holder.getDescription();
        if (description == null) {
            AppLog.logInfo("ServiceManagerImpl", "findServiceByInterface -- service " + interfaceName + " not registered!");
            return null;
        } else {
            final String registeredName = description.getInterfaceName();
            // The map key must equal the description's own interface name; a description for A
            // stored under key B is never created.
            if (!TextUtils.equals(registeredName, interfaceName)) {
                // 接口名称不匹配
                AppLog.logInfo("ServiceManagerImpl", "findServiceByInterface -- service interface name not match! registered service name = " +
                        registeredName + ", expect service name = " + interfaceName);
                return null;
            }
        }

        final String className = description.getClassName();
        AppLog.logInfo("ServiceManagerImpl", "findServiceByInterface -- interfaceName = " + interfaceName + ", className = " + className);
        if (TextUtils.isEmpty(className)) {
            return null;
        }

        // 可能并发调用创建服务
        synchronized (description) {
            // Locking the description lets different services be created in parallel while callers
            // for the same one wait. Re-reading the holder here returns an instance that another
            // thread created in the meantime.
            holder = services.get(interfaceName);
            if (null != holder && null != holder.getService()) {
                return holder.getService();
            }

            CommonService commonService = createService(className);
            AppLog.logInfo("ServiceManagerImpl", "findServiceByInterface -- create Service " + commonService);
            // Creation failure leaves the holder's service null, so the next lookup tries again.
            if (commonService == null) {
                AppLog.logInfo("ServiceManagerImpl", "findServiceByInterface -- opps, create & find service failed " + interfaceName);
                return null;
            }
            if (null == holder) {
                holder = new ServiceHolder<CommonService>(commonService, description);
            } else {
                holder.setService(commonService);
                holder.setDescription(description);
            }
            services.put(interfaceName, holder);

            return commonService;
        }
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        // Looks up by the fully qualified class name, such as
        // com.brilevan.treasure.base.service.basic.TaskScheduler. The cast is unchecked, so a
        // mismatched implementation fails with ClassCastException where the caller uses the
        // result.
        return (T) findService(serviceClass.getName());
    }

    /**
     * Needs a public no-argument constructor. A class that does not implement CommonService fails
     * the cast at newInstance and yields null. Because service is assigned before onCreate, an
     * exception thrown by onCreate is logged but the instance is still returned.
     */
    private CommonService createService(String className) {
        CommonService service = null;
        try {
            Class<? extends CommonService> clazz = (Class<? extends CommonService>)
                    (ServiceContext.getInstance().getApplication().getClassLoader().loadClass(className));
            service = clazz.newInstance();
            service.onCreate(ServiceContext.getInstance().getApplication());
        } catch (Throwable t) {
            AppLog.logInfo("ServiceManagerImpl", "initService fail, not crash", t);
        }
        return service;
    }

}
