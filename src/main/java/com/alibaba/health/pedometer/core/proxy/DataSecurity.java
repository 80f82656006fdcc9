package com.alibaba.health.pedometer.core.proxy;

/**
 * Optional encryption of stored keys and values.
 */
public interface DataSecurity extends Proxy {

    String encrypt(String text);

    String decrypt(String text);
}
