/*
 * Holds the screen only through a weak reference, so it never keeps a closed scan screen alive;
 * setExposure only logs, and only while the screen is still reachable and release has not run.
 */
package com.taobao.live.scan.util;

import com.taobao.live.scan.CaptureActivity;

import java.lang.ref.WeakReference;

import app.boot.AppLog;

/**
 * Follows one scan screen's flow: keeps the screen weakly and logs the exposure asked for.
 */
public class ScanFlowHelper {

    private static final String TAG = "ScanFlowHelper";

    private WeakReference<CaptureActivity> activityRef;

    public ScanFlowHelper(CaptureActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setExposure(int exposure, int mode) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        AppLog.logDebug(TAG, "setExposure " + exposure + " mode " + mode);
    }

    /**
     * After release the reference is null, so setExposure returns at once.
     */
    public void release() {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }
}
