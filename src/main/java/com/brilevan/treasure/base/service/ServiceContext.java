/*
 * Process-wide entry point that holds the Application and a service manager obtained by
 * reflection, and forwards service registration and lookup to it. initWithApplication must run
 * first. It stores the Application, which service creation later reads for its class loader and
 * onCreate argument, and only then builds the manager. Before that, registerService only logs an
 * error and getService returns null.
 */
package com.brilevan.treasure.base.service;

import android.app.Application;

import app.boot.AppLog;
import app.boot.ReflectUtils;

public class ServiceContext {

    private static class SingletonHolder {
        private static ServiceContext INSTANCE = new ServiceContext();
    }

    private Application application;
    private ServiceManager serviceManager;

    private ServiceContext() {

    }

    public static ServiceContext getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void initWithApplication(Application application) {
        this.application = application;
        initServiceManager();
    }

    public Application getApplication() {
        return application;
    }

    private void initServiceManager() {
        try {
            // Reaches ServiceManagerImpl's private getInstance by reflection; any failure,
            // including one thrown while that singleton is built, leaves serviceManager null
            // instead of crashing.
            serviceManager = (ServiceManager) ReflectUtils.invokeMethod(ServiceManagerImpl.class, "getInstance", null, null, null);
        } catch (Throwable t) {
            AppLog.logInfo("ServiceContext", "initServiceManager fail, not crash", t);
        }
    }

    public void registerService(String interfaceName, CommonService service) {
        if (AppLog.debugEnabled) {
            AppLog.logDebug("ServiceContext", "registerService: interfaceName = " + interfaceName + ", service = " + service);
        }

        if (serviceManager != null) {
            serviceManager.register(interfaceName, service);
        } else {
            AppLog.logError("ServiceContext", "registerService fail.");
        }
    }

    public <T> T getService(Class<T> serviceClass) {
        if (serviceManager != null) {
            return serviceManager.getService(serviceClass);
        }

        return null;
    }

}
