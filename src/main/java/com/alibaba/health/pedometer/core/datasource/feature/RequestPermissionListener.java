/*
 * Told whether a pedometer's requested runtime permission was granted or denied.
 */
package com.alibaba.health.pedometer.core.datasource.feature;

public interface RequestPermissionListener {

    void onPermissionGranted();

    void onPermissionDenied();
}
