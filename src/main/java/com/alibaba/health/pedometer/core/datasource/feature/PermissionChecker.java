package com.alibaba.health.pedometer.core.datasource.feature;

import android.app.Activity;
import android.content.Context;

/**
 * A pedometer whose data needs a runtime permission.
 */
public interface PermissionChecker {

    boolean checkPermission(Context context);

    void requestPermission(Activity activity, RequestPermissionListener listener);

    PedometerStatus getPedometerStatus(Context context);
}
