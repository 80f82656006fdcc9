/*
 * Answers two runtime questions. First, whether the host app is debuggable, cached after the first
 * successful read. Second, whether the sensor handler is enabled in remote config.
 */
package com.alibaba.health.pedometer.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.Environment;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;

public class PedometerUtils {

	/**
	 * Tri-state cache: null means not read yet, or that the last read failed, so the next call
	 * tries again.
	 */
	private static Boolean debuggable;
	private static boolean isDebuggable(Context context) {
		if (debuggable == null) {
			try {
				debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			} catch (Throwable e) {
				HealthLogger.e(Constants.TAG,"isDebuggable e:",e);
			}
			return debuggable != null && debuggable;
		}
		return debuggable;
	}

	public static boolean isDebug(){
		if (debuggable == null) {
			Environment environment = HealthProxy.get(Environment.class);
			// Without a registered Environment this returns false and leaves the cache null.
			if (environment == null) return false;
			return isDebuggable(environment.getContext());
		}
		return debuggable;
	}

	public static boolean enableSensorHandler(){
		ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
		if (configCenter == null) return false;
		// A missing key counts as "true", but a missing ConfigCenter returns false. Only the exact
		// string "true" enables it.
		String value = configCenter.getConfig(Constants.Config.ENABLE_SENSOR_HANDLER, "true");
		return TextUtils.equals(value, "true");
	}

}
