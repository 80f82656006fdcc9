package com.brilevan.treasure.base.service;

/**
 * 服务管理器接口
 */
public interface ServiceManager {

    /**
     * 注册一个服务到管理器中
     */
    void register(String interfaceName, CommonService service);

    /**
     * 获取一个服务实现
     */
    <T> T getService(Class<T> serviceClass);

}
