package com.alibaba.health.pedometer.core.proxy;

import android.app.Activity;

/**
 * Asks the host activity for runtime permissions and reports the result back.
 */
public interface PermissionRequestProxy extends Proxy {

    boolean requestPermissions(Activity activity, String[] permissions, int requestCode,
                               PermissionsResultCallback callback);

    interface PermissionsResultCallback {

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
