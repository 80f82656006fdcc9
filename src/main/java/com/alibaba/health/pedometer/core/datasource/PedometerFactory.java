/*
 * Builds the data-source instances that PedometerAgent runs, both from classes registered up front
 * and from classes named by a PedometerManifest for lazy creation. Each candidate is created by
 * reflection. It is dropped when config disables its data source, when its brand list does not
 * match the device, or when it reports itself unsupported. Along the way, supportStatus and
 * supportedCount collect per-source support and package version details. analysePedometersStatus
 * sends these as a "not_support" event after lazy creation.
 */
package com.alibaba.health.pedometer.core.datasource;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.health.pedometer.core.datasource.feature.PedometerInfo;
import com.alibaba.health.pedometer.core.datasource.feature.Scope;
import com.alibaba.health.pedometer.core.datasource.feature.SpecifiedBrandAbility;
import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;
import com.alibaba.health.pedometer.core.proxy.api.UserTraceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings({"WeakerAccess", "unused"})
public class PedometerFactory {
    /**
     * 注册的 Pedometer Class
     */
    private static final List<Class<? extends Pedometer>> registeredPedometerClasses
            = new CopyOnWriteArrayList<>();

    /**
     * Pedometer 的支持情况
     */
    private static final Map<String, Object> supportStatus = new ConcurrentHashMap<>();
    // Counts every supported instance created by any call. It is only ever increased, so each
    // repeated creation cycle adds to it.
    private static int supportedCount = 0;


    /**
     * 注册 Pedometer Class
     *
     * @param pedometerClass pedometer class
     */
    public static synchronized void registerPedometer(Class<? extends Pedometer> pedometerClass) {
        // A null class is ignored and a class without Scope is rejected with an exception. A
        // duplicate is not added twice, so each class is created once per createPedometer call.
        if (pedometerClass == null) {
            return;
        }

        // 没有实现指明 Scope 的接口
        if (!Scope.class.isAssignableFrom(pedometerClass)) {
            throw new IllegalArgumentException("error access pedometer scope !");
        }

        if (!registeredPedometerClasses.contains(pedometerClass)) {
            registeredPedometerClasses.add(pedometerClass);
        }
    }

    /**
     * 创建 Pedometer 的实例
     *
     * @param context context
     * @return List<Pedometer>
     */
    public static synchronized List<Pedometer> createPedometer(Context context) {
        // Throws when nothing is registered, so registration must happen before
        // PedometerAgent.onCreate.
        if (registeredPedometerClasses.isEmpty()) {
            throw new IllegalArgumentException("none register info");
        }
        List<Pedometer> pedometers = new ArrayList<>();
        for (Class<? extends Pedometer> clazz : registeredPedometerClasses) {
            // A class that fails to build is logged and skipped, and the remaining classes are
            // still created.
            try {
                Pedometer pedometer = createSupportedPedometer(context, clazz);
                if (pedometer != null) {
                    pedometers.add(pedometer);
                }
            } catch (Throwable e) {
                HealthLogger.e("HealthPedometer#PedometerFactory", "create pedometer error", e);
            }
        }
        return pedometers;
    }

    /**
     * 懒加载creat
     */
    public static synchronized List<Pedometer> createLazyPedometer(Context context) {
        // Returns null when no manifest is provided; PedometerAgent treats null the same as an
        // empty list.
        PedometerManifest manifest = HealthProxy.get(PedometerManifest.class);
        if (manifest == null) {
            return null;
        }
        List<Pedometer> pedometers = new ArrayList<>();
        List<PedometerManifest.Meta> metas = manifest.getMetaPedometer();
        for (PedometerManifest.Meta meta : metas) {
            Pedometer pedometer = createPedometerFromMeta(context, meta);
            if (pedometer != null) {
                pedometers.add(pedometer);
            }
        }
        // The report runs after lazy creation, so it also includes the entries recorded earlier by
        // eager creation.
        analysePedometersStatus();
        return pedometers;
    }

    /**
     * Pedometer支持状态分析上报
     */
    public static void analysePedometersStatus() {
        // For example, {"sensor":true,"x":false,"sensorSupport":false} gives notSupportSize 1.
        // Integer and JSON entries such as "notSupportSize" or "scanInfo" are never counted.
        if (supportStatus.isEmpty()) {
            return;
        }
        // Counts only the sources recorded as not supported, leaving out the summary keys.
        int notSupportSize = 0;
        for (Map.Entry<String, Object> entry : supportStatus.entrySet()) {
            if (Boolean.FALSE.equals(entry.getValue()) && !"sensorSupport".equals(entry.getKey())) {
                notSupportSize++;
            }
        }
        supportStatus.put("notSupportSize", notSupportSize);
        // sensorSupport is true only when "sensor" was recorded as supported. A missing entry
        // counts as false.
        if (!Boolean.TRUE.equals(supportStatus.get("sensor"))) {
            supportStatus.put("sensorSupport", false);
        } else {
            supportStatus.put("sensorSupport", true);
        }
        supportStatus.put("supportSize", supportedCount);
        UserTraceManager.onEvent("not_support", supportStatus, 1);
    }

    /**
     * 创建支持 Pedometer
     */
    private static Pedometer createPedometerFromMeta(Context context, PedometerManifest.Meta meta) {
        if (meta == null) {
            return null;
        }
        // The brand filter runs before the class is loaded, so a class for an unmatched brand is
        // never loaded.
        if (meta.scope instanceof SpecifiedBrandAbility) {
            SpecifiedBrandAbility ability = (SpecifiedBrandAbility) meta.scope;
            if (!isBrandMatched(ability.getSpecifiedBrands())) {
                return null;
            }
        }
        Class clazz = null;
        try {
            // A class that cannot be found is logged and skipped.
            clazz = Class.forName(meta.clazzName);
        } catch (ClassNotFoundException e) {
            HealthLogger.e("HealthPedometer#PedometerFactory", "can not load " + meta.clazzName);
        }

        if (clazz == null) {
            return null;
        }
        return createSupportedPedometer(context, clazz);
    }

    /**
     * 创建支持 Pedometer 的实例
     *
     * @param context         context
     * @param pedometerClass pedometer class
     * @return pedometer
     */
    private static Pedometer createSupportedPedometer(Context context, Class<? extends Pedometer> pedometerClass) {
        Pedometer pedometer = newPedometerInstance(pedometerClass);
        if (pedometer == null) {
            return null;
        }


        // 检查 OEM 白名单
        if (pedometer instanceof SpecifiedBrandAbility) {
            // Applies the same brand rule as for manifest metas, but to the instance, covering
            // registered classes.
            if (!isBrandMatched(((SpecifiedBrandAbility) pedometer).getSpecifiedBrands())) {
                return null;
            }
        }
        // The package version is recorded even when the source then turns out unsupported.
        recordPackageVersion(context, pedometer);

        // Status is keyed by data source name. A later instance with the same name overwrites the
        // earlier entry.
        if (pedometer.isSupported(context)) {
            supportedCount++;
            HealthLogger.d("HealthPedometer#PedometerFactory", "pedometer support:" + pedometer.getDataSource());
            supportStatus.put(pedometer.getDataSource(), true);
            return pedometer;
        }
        supportStatus.put(pedometer.getDataSource(), false);
        HealthLogger.d("HealthPedometer#PedometerFactory", "pedometer not support:" + pedometer.getDataSource());
        return null;
    }

    /**
     * 创建 Pedometer 的新实例
     *
     * @param pedometerClass pedometer class
     * @return pedometer
     */
    private static Pedometer newPedometerInstance(Class pedometerClass) {

        // 没有实现 Pedometer 接口，理论上不会出现这种情况
        if (!Pedometer.class.isAssignableFrom(pedometerClass)) {
            return null;
        }

        Pedometer pedometer = null;

        try {
            // Needs an accessible no-argument constructor. Any failure is logged and gives null.
            pedometer = (Pedometer) pedometerClass.newInstance();
        } catch (Throwable e) {
            HealthLogger.e("HealthPedometer", "create pedometer error", e);
            pedometer = null;
        }

        if (pedometer == null) {
            return null;
        }

        if (disablePedometer(pedometer)) {
            HealthLogger.d("HealthPedometer", "disable pedometer：" + pedometer.getDataSource());
            return null;
        }

        return pedometer;
    }

    // Only a PedometerInfo source with a package name is scanned. "scanInfo" holds a single
    // object, so each recorded source replaces the one before.
    private static void recordPackageVersion(Context context, Pedometer pedometer) {
        if (!(pedometer instanceof PedometerInfo)) {
            return;
        }
        PedometerInfo pedometerInfo = (PedometerInfo) pedometer;
        String pkg = pedometerInfo.getPackageName();
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        try {
            JSONObject versionInfo = new JSONObject();
            versionInfo.put("dataSource", pedometer.getDataSource());
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
            if (pi == null) {
                versionInfo.put("version", "0");
                return;
            }
            versionInfo.put("version", pi.versionName);
            supportStatus.put("scanInfo", versionInfo);
        } catch (Throwable e) {
            HealthLogger.e("HealthPedometer", "scanPedometerInfo：", e);
        }


    }

    private static boolean isBrandMatched(String[] brands) {
        // A null or empty brand list matches nothing, so that source is dropped.
        if (brands == null || brands.length == 0) {
            return false;
        }
        for (String brand : brands) {
            if (isBrandOrManufacturer(brand)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBrandOrManufacturer(String brand) {
        String localBrand = Build.BRAND;
        String localManufacturer = Build.MANUFACTURER;

        if (TextUtils.isEmpty(localBrand) && TextUtils.isEmpty(localManufacturer)) {
            return false;
        }

        // Compares case-insensitively against both the device brand and the manufacturer. Either
        // one matching is enough.
        return localBrand.equalsIgnoreCase(brand) || localManufacturer.equalsIgnoreCase(brand);
    }

    // A source is disabled when the config string contains its data source name as a substring,
    // with the default value given in the call. A missing ConfigCenter or an empty config disables
    // nothing, and a null pedometer counts as disabled.
    public static boolean disablePedometer(Pedometer pedometer) {
        if (pedometer == null) {
            return true;
        }
        // 关闭 Pedometer
        ConfigCenter configAgent = HealthProxy.get(ConfigCenter.class);
        if (configAgent == null) {
            return false;
        }
        String config = configAgent.getConfig("step_disable_pedometer", "heyTap-health");
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        return config.contains(pedometer.getDataSource());
    }
}
