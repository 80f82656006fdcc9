package com.alibaba.health.pedometer.core.datasource;

import android.content.Context;

import java.util.Date;

/**
 * One step data source: the step sensor or a vendor's step provider.
 */
public interface Pedometer {

    void onCreate(Context context);

    void onDestroy();

    /**
     * Today's step count. A negative value is an error code.
     */
    int readDailyStep();

    int readStep(Date date);

    int readStep(long beginTime, long endTime);

    String getDataSource();

    boolean isSupported(Context context);
}
