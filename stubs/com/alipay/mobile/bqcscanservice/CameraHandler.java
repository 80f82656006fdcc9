// Stand-in for the scan SDK's camera handler. The camera is the device: opening it and starting the
// preview are reported through the BQCScanCallback, always posted to the main thread, never inside
// the caller's call. Frames are handed in by the device through MPaasScanService.onPreviewFrame.
package com.alipay.mobile.bqcscanservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class CameraHandler {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MPaasScanService service;
    private BQCScanCallback callback;
    private long handle;
    boolean opened;
    boolean previewing;

    CameraHandler(MPaasScanService service) {
        this.service = service;
    }

    public void init(Context context, BQCScanCallback callback) {
        this.callback = callback;
    }

    public void configAndOpenCamera(Map<String, Object> params) {
        final long newHandle = ++handle;
        opened = true;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPreOpenCamera();
                callback.onCameraOpened();
                callback.onParametersSetted(newHandle);
            }
        });
    }

    public void onSurfaceViewAvailable() {
        if (!opened || previewing || !service.hasDisplay()) {
            return;
        }
        previewing = true;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStartingPreview();
                callback.onPreviewFrameShow();
            }
        });
    }

    public void closeCamera() {
        if (!opened) {
            return;
        }
        opened = false;
        previewing = false;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCameraClose();
            }
        });
    }

    public void release(long handle) {
        opened = false;
        previewing = false;
    }

    private void post(Runnable r) {
        if (callback != null) {
            main.post(r);
        }
    }
}
