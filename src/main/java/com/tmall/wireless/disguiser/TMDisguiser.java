/*
 * Static entry points that install network interceptors into InterceptorManager for the different
 * ways the tool can be started. None of the init overloads checks for interceptors already
 * present, so calling one twice adds its interceptors twice. The one-argument init installs
 * capture only while a stored expiry time, in seconds, is still in the future. openCapture adds
 * capture later, on demand, only if no CaptureInterceptor is present yet.
 */
package com.tmall.wireless.disguiser;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.taobao.windvane.jsbridge.l;

import anetwork.channel.interceptor.Interceptor;
import anetwork.channel.interceptor.InterceptorManager;

import com.tmall.wireless.disguiser.interceptors.ATSInterceptor;
import com.tmall.wireless.disguiser.interceptors.CaptureInterceptor;
import com.tmall.wireless.disguiser.interceptors.MockInterceptor;
import com.tmall.wireless.disguiser.interceptors.ProxyInterceptor;
import com.tmall.wireless.disguiser.main.GlobalFlags;
import com.tmall.wireless.disguiser.util.Globals;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;

public class TMDisguiser implements Serializable {

    public static void init(Application application, String observerName) {

        InterceptorManager.addInterceptor(new ATSInterceptor(application, observerName));

    }

    /**
     * Adds mock and proxy interceptors, then registers the JS bridge under the name
     * DisguiserJsBridge so web pages can call openCapture.
     */
    public static void init(Application application) {
        InterceptorManager.addInterceptor(new MockInterceptor(application));
        InterceptorManager.addInterceptor(new ProxyInterceptor(application));

        if (judgeExpireTime()) {
            InterceptorManager.addInterceptor(new CaptureInterceptor(application));
        }

        l.a("DisguiserJsBridge", DisguiserJsBridge.class, false);

    }

    /**
     * The map argument is not read; only a proxy interceptor is installed.
     */
    public static void init(Application application, HashMap<String, Object> disguiser) {
        InterceptorManager.addInterceptor(new ProxyInterceptor(application));
    }

    /**
     * With autoUpload false nothing is installed. Otherwise the device id is taken from
     * Build.SERIAL before capture is added, which is also the id openCapture later returns.
     */
    public static void init(Application application, boolean autoUpload) {
        Context context = application.getApplicationContext();

        if (autoUpload) {

            GlobalFlags.setDeviceId(Build.SERIAL);
            InterceptorManager.addInterceptor(new CaptureInterceptor(context));

            // mock监控
            InterceptorManager.addInterceptor(new MockInterceptor(context));
        }
    }

    public static boolean judgeExpireTime() {
        SharedPreferences sp =
            Globals.getApplication().getSharedPreferences("com.tmall.wireless_disguiser_preference", Context.MODE_PRIVATE);

        // A missing key reads as 0, which counts as expired. The stored value is compared with the
        // current time in seconds: a stored 1000 returns true at 999 seconds and false at 1000.
        long expireTime = sp.getLong("key_disguiser_expireTime", 0);
        String message = "expireTime：" + expireTime;
        if (expireTime != 0 && expireTime > System.currentTimeMillis() / 1000) {
            return true;
        } else {
            return false;
        }
    }

    public static String openCapture(Application application) {
        boolean captureExist = false;
        int monitorsSize = InterceptorManager.getSize();
        // The upload flag is set even when a CaptureInterceptor already exists.
        GlobalFlags.setNeedUpload(true);
        for (int i = 0; i < monitorsSize; i++) {
            Interceptor interceptor = InterceptorManager.getInterceptor(i);
            if (interceptor.getClass() == CaptureInterceptor.class) {
                captureExist = true;
                break;
            }
        }

        if (!captureExist) {
            InterceptorManager.addInterceptor(new CaptureInterceptor(application));
        }

        // Returns the device id URL-encoded, the same encoding DisguiserJsBridge uses when it
        // registers the device.
        return URLEncoder.encode(GlobalFlags.getDeviceId());
    }
}
