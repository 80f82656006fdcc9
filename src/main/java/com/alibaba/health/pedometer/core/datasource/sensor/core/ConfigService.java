/*
 * Static config lookups that fall back to the caller's default instead of failing. Each one
 * returns the default when no ConfigCenter proxy is registered, when the lookup throws, and, for
 * booleans and ints, when the stored string is empty.
 */
package com.alibaba.health.pedometer.core.datasource.sensor.core;

import android.text.TextUtils;

import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;

/**
 * config access with fallback defaults
 */

public class ConfigService {

    public static String getString(String key, String def){
        try{
            ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
            if(configCenter == null){
                return def;
            }
            return configCenter.getConfig(key, def);
        }catch (Exception e){
            HealthLogger.e("HealthPedometer#ConfigService","getString:" + key,e);
        }
        return def;
    }

    public static boolean getBoolean(String key, boolean def){
        try{
            ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
            if(configCenter == null){
                return def;
            }
            String config = configCenter.getConfig(key,"");
            if(TextUtils.isEmpty(config)){
                return def;
            }
            // Any non-empty value other than "true", ignoring case, yields false rather than the
            // default.
            return Boolean.parseBoolean(config);
        }catch (Exception e){
            HealthLogger.e("HealthPedometer#ConfigService","getBoolean:" + key,e);
        }
        return def;
    }

    public static int getInt(String key, int def){
        try{
            ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
            if(configCenter == null){
                return def;
            }
            String config = configCenter.getConfig(key,"");
            // isDigitsOnly rejects signs, so "-5" or "+5" yield the default.
            if(TextUtils.isEmpty(config) || !TextUtils.isDigitsOnly(config)){
                return def;
            }
            // Digit strings beyond int range, such as "99999999999", throw NumberFormatException,
            // which the catch turns into the default.
            return Integer.valueOf(config);
        }catch (Exception e){
            HealthLogger.e("HealthPedometer#ConfigService","getInt:" + key,e);
        }
        return def;
    }

}
