/*
 * Computes the bounds of a daily window from configured minute offsets around local midnight.
 * beginTime lies before a given midnight; middleTime and endTime lie after today's. Each method
 * reads its key from ConfigCenter on every call, with no caching. It falls back to a Constants
 * default when the center is absent or returns an empty string.
 */
package com.alibaba.health.pedometer.core.util;

import android.text.TextUtils;

import com.alibaba.health.pedometer.core.proxy.ConfigCenter;
import com.alibaba.health.pedometer.core.proxy.api.HealthProxy;

public class StepSilentPeriod {

	/**
	 *  Today's midnight + configured threshold (minutes), 7:30 by default
	 */
	public static long endTime(){
		ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
		String silenceTime = "";
		if (configCenter != null) {
			silenceTime = configCenter.getConfig(Constants.Config.BASE_STEP_THRESHOLD, "");
		}
		int time = Constants.Config.DEFAULT_BASE_STEP_THRESHOLD;
		if (!TextUtils.isEmpty(silenceTime)) {
			// A non-numeric value throws NumberFormatException to the caller. The minutes are
			// widened to long before scaling to milliseconds.
			time = Integer.valueOf(silenceTime);
		}
		// Example with the default 450: 450 * 60,000 = 27,000,000 ms after midnight.
		long endTime = TimeHelper.getZeroTimeOfToday()+ ((long) time * Constants.MINUTE_UNIT);
		return endTime;
	}

	/**
	 *  Today's midnight - configured offset (minutes)
	 */
	public static long beginTime(){
		return beginTime(TimeHelper.getZeroTimeOfToday());
	}

	/**
	 *  zeroTime - configured offset (minutes), 120 by default
	 */
	public static long beginTime(long zeroTime){
		ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
		String silenceTime = "";
		if (configCenter != null) {
			silenceTime = configCenter.getConfig(Constants.Config.BG_RPC_OFFSET_THRESHOLD, "");
		}
		int time = Constants.Config.DEFAULT_BG_RPC_OFFSET_THRESHOLD;
		if (!TextUtils.isEmpty(silenceTime)) {
			// The same parsing rule as endTime applies here: empty means default, and non-numeric
			// throws.
			time = Integer.valueOf(silenceTime);
		}
		// Example with the default 120: zeroTime - 7,200,000 ms lands at 22:00 on the day before
		// zeroTime.
		long beginTime = zeroTime- ((long) time * Constants.MINUTE_UNIT);
		return beginTime;
	}

	/**
	 *  Today's midnight + configured threshold (minutes), 10:00 by default
	 */
	public static long middleTime(){
		ConfigCenter configCenter = HealthProxy.get(ConfigCenter.class);
		String silenceTime = "";
		if (configCenter != null) {
			silenceTime = configCenter.getConfig(Constants.Config.STEP_MIDDLE_THRESHOLD, "");
		}
		int time = Constants.Config.DEFAULT_STEP_MIDDLE_THRESHOLD;
		if (!TextUtils.isEmpty(silenceTime)) {
			time = Integer.valueOf(silenceTime);
		}
		// Example with the default 600: midnight + 36,000,000 ms.
		long middleTime = TimeHelper.getZeroTimeOfToday()+ ((long) time * Constants.MINUTE_UNIT);
		return middleTime;
	}

}
