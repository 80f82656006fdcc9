/*
 * Reads the static instanceMap of Mtop by reflection and calls getMtopConfig on each initialized
 * instance. Any failure on the way, including a missing field, is caught and logged under the tag
 * "NetworkHook".
 */
package com.tmall.wireless.disguiser.tbbank;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

import mtopsdk.mtop.intf.Mtop;

public class TbbankMananger {
    /**
     * 遍历所有Mtop实例并处理其配置
     */
    public static void hookMtop() {
        try {
            // field returns null when the lookup fails, so get then throws and the Throwable catch
            // handles it; get(null) works here because the field is static.
            Map<String, Mtop> instanceMap = (Map<String, Mtop>) field(Mtop.class, "instanceMap").get(null);
            if (null == instanceMap) {
                throw new Exception("mtop instanceMap is null");
            }

            //获取到所有的mtop 实例
            for (Mtop mtop : instanceMap.values()) {
                hookMtopConfig(mtop);
            }
        } catch (Throwable t) {
            Log.e("NetworkHook", "hookmtop failed", t);
        }
    }

    /**
     * 通过反射获得类的属性并设为可访问，失败时返回null
     *
     * @param targetClz 目标类型
     * @param name      属性名
     */
    public static Field field(Class targetClz, String name) {
        try {
            Field field = targetClz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 通过mtop的实例拿到MtopConfig
     */
    private static void hookMtopConfig(final Mtop mtop) {
        if (!mtop.isInited()) {
            return;
        }
        mtop.getMtopConfig();
    }
}
