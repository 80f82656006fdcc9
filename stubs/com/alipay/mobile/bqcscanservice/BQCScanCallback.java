// Stand-in for the scan SDK's camera callback interface (the camera is the device here).
package com.alipay.mobile.bqcscanservice;

public interface BQCScanCallback {
    void onOuterEnvDetected(boolean outer);

    void onSetEnable();

    void onPreOpenCamera();

    void onParametersSetted(long handle);

    void onCameraReady();

    void onCameraOpened();

    void onCameraParametersSetFailed();

    void onCameraClose();

    void onSurfaceAvaliable();

    void onCameraAutoFocus(boolean success);

    void onPreviewFrameShow();

    void onSurfaceUpdated();

    void onCameraErrorResult(int errorCode);

    void onError(BQCScanError error);

    void onStartingPreview();

    void onCameraManualFocusResult(boolean success);

    void onFirstFrameRecognized();

    void onEngineLoadSuccess();

    void onCameraFrameRecognized(boolean noFrame, long avgGray);
}
