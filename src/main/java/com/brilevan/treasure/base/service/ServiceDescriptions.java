/*
 * Holds a shared static map of service descriptions keyed by interface name, which
 * ServiceManagerImpl copies when it is constructed.
 */
package com.brilevan.treasure.base.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有服务的声明列表
 */
public class ServiceDescriptions {

    private static final Map<String, ServiceDescription> descriptions = new HashMap<>();

    public static Map<String, ServiceDescription> getDescriptions() {
        return descriptions;
    }

}
