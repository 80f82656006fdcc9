package com.brilevan.treasure.base.service;

/**
 * Declares a service: the interface it is looked up by, the class that implements it, and whether
 * ServiceManagerImpl creates it on first lookup (lazy) or when the manager is built.
 */
public class ServiceDescription {

    private final String interfaceName;
    private final String className;
    private final boolean lazy;

    public ServiceDescription(String interfaceName, String className, boolean lazy) {
        this.interfaceName = interfaceName;
        this.className = className;
        this.lazy = lazy;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getClassName() {
        return className;
    }

    public boolean isLazy() {
        return lazy;
    }
}
