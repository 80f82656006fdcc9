/*
 * Reads daily step counts through MeizuStepProvider, which sums rows keyed by an hour number of
 * the form yyyyMMddHH00. Both date reads build a one-day window in that number form and return -1
 * when the query fails. readDailyStep also returns -1 when the permission check fails. isSupported
 * runs the same query and treats any non-negative result as support.
 */
package com.alibaba.health.pedometer.sdk;

import android.content.Context;
import android.support.annotation.Keep;

import com.alibaba.health.pedometer.core.datasource.Pedometer;
import com.alibaba.health.pedometer.core.datasource.feature.SpecifiedBrandAbility;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;

import java.util.Calendar;
import java.util.Date;

/**
 * flyme的计步器实现
 */
@Keep
public class FlyMePedometer implements Pedometer, SpecifiedBrandAbility {

    private static final String TAG = "HealthPedometer#FlyMePedometer";

    private Context mContext;

    @Override
    public void onCreate(Context context) {
        this.mContext = context;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int readDailyStep() {
        // When the permission check is enabled and not passed, -1 comes back before any provider
        // query, the same value used for query failures.
        if (!SdkUtil.isPermissionGranted()) {
            return -1;
        }
        int step = -1;
        try {
            // The singleton keeps the Context from its first creation, and each getInstance call
            // re-reads the user id used to filter rows.
            MeizuStepProvider instance = MeizuStepProvider.getInstance(mContext);
            step = instance.readTodaySteps();
        } catch (Throwable e) {
            HealthLogger.e(TAG, "FlyMePedometer#getTodayStepCount", e);
        }
        return step;
    }

    @Override
    public int readStep(Date date) {
        int step = -1;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date.getTime());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            long startTime = MeizuStepProvider.formatCalendar(calendar);
            // With the hour set to 0 the start is yyyyMMdd0000, so adding 2300 gives yyyyMMdd2300
            // and the window covers hours 00 through 23 of that day.
            long endTime = startTime + 2300;
            MeizuStepProvider instance = MeizuStepProvider.getInstance(mContext);
            step = instance.getStepCount(startTime, endTime);
        } catch (Throwable e) {
            HealthLogger.e(TAG, "FlyMePedometer#getTodayStepCount", e);
        }
        return step;
    }

    @Override
    public int readStep(long startTime, long endTime) {
        return 0;
    }

    @Override
    public boolean isSupported(Context context) {
        int step;
        try {
            // Passes the given context, so the probe does not depend on onCreate having run.
            MeizuStepProvider instance = MeizuStepProvider.getInstance(context);
            step = instance.readTodaySteps();

        } catch (Throwable e) {
            HealthLogger.e(TAG, "FlyMePedometer#getTodayStepCount", e);
            step = -1;
        }
        // Zero steps still counts as supported; only the -1 failure value does not.
        return step >= 0;
    }

    @Override
    public String[] getSpecifiedBrands() {
        return new String[]{"meizu"};
    }
    @Override
    public String getDataSource() {
        return "flyme";
    }
}
