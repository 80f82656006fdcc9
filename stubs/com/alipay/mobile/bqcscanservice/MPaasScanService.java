// Stand-in for the scan SDK's service: keeps torch, zoom, enable, region and the engines' callbacks;
// a preview frame handed in by the camera (onPreviewFrame) is decoded with ZXing, and a code found
// while scanning is enabled is posted to the MA engine's callback.
package com.alipay.mobile.bqcscanservice;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;

import com.alipay.mobile.mascanengine.IOnMaSDKDecodeInfo;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;
import java.util.Map;

public class MPaasScanService {

    private static volatile MPaasScanService current;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final CameraHandler cameraHandler = new CameraHandler(this);
    private final Map<String, String> parameters = new HashMap<>();
    private final Map<String, BQCScanEngine.EngineCallback> engines = new HashMap<>();
    private String scanType;
    private Object display;
    private boolean scanEnable;
    private boolean torchOn;
    private int zoom;
    private Rect scanRegion;
    private Rect focusArea;
    private MPaasLogger.BqcLogger traceLogger;

    /** The service in use by the open scan screen, which the camera hands its frames to. */
    public static MPaasScanService current() {
        return current;
    }

    public void serviceInit(Bundle bundle) {
        current = this;
    }

    public void serviceOut(Bundle bundle) {
        if (current == this) {
            current = null;
        }
        engines.clear();
    }

    public void setServiceParameters(Map<String, String> params) {
        parameters.putAll(params);
    }

    public CameraHandler getCameraHandler() {
        return cameraHandler;
    }

    public void setDisplay(TextureView view) {
        display = view;
    }

    public void setDisplay(SurfaceView view) {
        display = view;
    }

    boolean hasDisplay() {
        return display != null;
    }

    public void regScanEngine(String type, BQCScanEngine.EngineCallback callback) {
        engines.put(type, callback);
    }

    public void setScanType(String type) {
        scanType = type;
    }

    public void setScanEnable(boolean enable) {
        scanEnable = enable;
    }

    public boolean isScanEnable() {
        return scanEnable;
    }

    /** No real camera object exists here. */
    public Camera getCamera() {
        return null;
    }

    public void setScanRegion(Rect region) {
        scanRegion = region;
    }

    public Rect getScanRegion() {
        return scanRegion;
    }

    /**
     * The area is stored but never read, so focusing does not change, unlike the SDK, which passes
     * it to the camera.
     */
    public void setFocusArea(Rect area) {
        focusArea = area;
    }

    public void setTraceLogger(MPaasLogger.BqcLogger logger) {
        traceLogger = logger;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    /**
     * Only the flag changes and no light is switched, unlike the SDK, which turns the camera torch
     * on or off.
     */
    public void setTorch(boolean on) {
        torchOn = on;
    }

    /** Integer.MIN_VALUE resets the zoom. */
    public void setZoom(int zoom) {
        this.zoom = zoom == Integer.MIN_VALUE ? 0 : zoom;
    }

    /** A camera preview frame in NV21 (luminance plane first), as the device delivers it. */
    public void onPreviewFrame(byte[] nv21, int width, int height) {
        if (!cameraHandler.previewing || !scanEnable || scanType == null) {
            return;
        }
        final BQCScanEngine.EngineCallback callback = engines.get(scanType);
        if (callback instanceof IOnMaSDKDecodeInfo) {
            long sum = 0;
            for (int i = 0; i < width * height; i++) {
                sum += nv21[i] & 0xff;
            }
            final int avgGray = (int) (sum / Math.max(1, width * height));
            main.post(new Runnable() {
                @Override
                public void run() {
                    ((IOnMaSDKDecodeInfo) callback).onGetAvgGray(avgGray);
                }
            });
        }
        if (!(callback instanceof MaScanCallback)) {
            return;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            final MultiMaScanResult multi = new MultiMaScanResult();
            multi.maScanResults = new MaScanResult[]{new MaScanResult(result.getText())};
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (scanEnable) {
                        ((MaScanCallback) callback).onResultMa(multi);
                    }
                }
            });
        } catch (NotFoundException e) {
            if (traceLogger != null) {
                traceLogger.d("MPaasScanService", new StringBuilder("no code in frame"));
            }
        }
    }
}
