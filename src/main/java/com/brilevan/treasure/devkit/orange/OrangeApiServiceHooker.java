/*
 * Installs the config-mock proxy once the config client's remote service exists. Loading the class
 * starts a timer that reads the private mRemoteService field by reflection every 50 ms. When the
 * field is non-null, it is replaced with a dynamic proxy whose handler is
 * TaoLiveMockOrangeServiceProxy, and the timer stops. A failure in any tick is swallowed and
 * retried on the next tick.
 */
package com.brilevan.treasure.devkit.orange;

import com.taobao.orange.OrangeConfig;
import com.taobao.orange.OrangeConfigImpl;
import com.taobao.orange.aidl.IOrangeApiService;

import java.lang.reflect.Proxy;
import java.util.Timer;
import java.util.TimerTask;

import app.boot.AppLog;
import app.boot.ReflectUtils;

public class OrangeApiServiceHooker {

    static {
        try {
            Timer timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Object o = ReflectUtils.getFieldValue(OrangeConfigImpl.class, "mRemoteService", OrangeConfig.getInstance());
                        if (o != null) {
                            IOrangeApiService proxy = (IOrangeApiService) Proxy.newProxyInstance(o.getClass().getClassLoader(),
                                    new Class[]{IOrangeApiService.class},
                                    new TaoLiveMockOrangeServiceProxy((IOrangeApiService) o));
                            ReflectUtils.setFieldValue(OrangeConfigImpl.class, "mRemoteService", OrangeConfig.getInstance(), proxy);
                            AppLog.logInfo("TaoLiveMockOrangeServiceProxy", "hook orange success");
                            // Only this cancel ends polling; while the field stays null the timer
                            // thread keeps running.
                            timer.cancel();
                        }
                    } catch (Throwable e) {
                    }
                }
            }, 50, 50);
        } catch (Throwable e) {
        }
    }
}
