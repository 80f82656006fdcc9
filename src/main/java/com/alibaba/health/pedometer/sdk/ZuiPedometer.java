/*
 * Reads daily step counts by formatting a day as a date string and passing it to ZuiStepProvider,
 * which sums the hourly rows stored for that date. isSupported always returns true without probing
 * the provider. readDailyStep returns -1 when the permission check fails. Both date reads return
 * -1 when date formatting throws or the provider has no rows for that date.
 */
package com.alibaba.health.pedometer.sdk;

import android.content.Context;
import android.support.annotation.Keep;

import com.alibaba.health.pedometer.core.datasource.Pedometer;
import com.alibaba.health.pedometer.core.datasource.feature.SpecifiedBrandAbility;
import com.alibaba.health.pedometer.core.proxy.api.HealthLogger;
import com.alibaba.health.pedometer.core.util.TimeHelper;

import java.util.Calendar;
import java.util.Date;

@Keep
public class ZuiPedometer implements Pedometer, SpecifiedBrandAbility {
    private static final String TAG = "HealthPedometer#ZuiPedometer";

    private Context mContext;

    @Override
    public boolean isSupported(Context context) {
        // Reports support without querying the provider.
        return true;
    }

    /**
     * 传入上下文Context，插件在这里完成初始化
     */
    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    @Override
    public void onDestroy() {
        mContext = null;
    }


    @Override
    public int readDailyStep() {
        // A denied permission gives -1, the same value an empty day produces.
        if (!SdkUtil.isPermissionGranted()) {
            return -1;
        }
        int step = -1;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The string must match the provider's date column exactly, since the query tests
            // equality.
            String date = TimeHelper.getDateFormat(calendar.getTime());
            step = ZuiStepProvider.queryStepByDate(mContext, date);
        } catch (Exception e) {
            HealthLogger.e(TAG,"zui supported error" ,e);
        }
        return step;
    }

    @Override
    public int readStep(Date date) {
        int step = -1;
        try {
            // Formatting errors are caught below and leave the -1 default.
            String dateString = TimeHelper.getDateFormat(date);
            step = ZuiStepProvider.queryStepByDate(mContext, dateString);
        } catch (Exception e) {
            HealthLogger.e(TAG,"zui supported error" ,e);
        }
        return step;
    }

    @Override
    public int readStep(long startTime, long endTime) {
        return 0;
    }


    @Override
    public String[] getSpecifiedBrands() {
        return new String[]{"lenovo"};
    }
    @Override
    public String getDataSource() {
        return "zui";
    }
}
