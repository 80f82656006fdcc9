/*
 * Runs a camera-based code scanner screen: it checks camera and storage permissions, creates the
 * scan service and its controller, opens the camera, and starts preview only once the camera has
 * reported its parameters and a display surface exists. Decoded codes reach the top view through
 * the engine callback, and handleScanResult sends a decoded string to the deploy hook, back to the
 * caller, or to page navigation. The flags cameraParamsSet, resultReceived, scanSuspended and
 * lifecycleState are shared by the lifecycle methods and the asynchronous camera callbacks. They
 * decide when scanning is re-enabled and which late callbacks are ignored after a pause. startScan
 * must run before preview can begin, because only its camera callback sets cameraParamsSet.
 */
package com.taobao.live.scan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.taobao.windvane.config.m;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.alipay.ma.MaLogger;
import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.BQCScanError;
import com.alipay.mobile.bqcscanservice.BQCScanResult;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasLogger;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.mascanengine.IOnMaSDKDecodeInfo;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.taobao.android.nav.Nav;
import com.taobao.live.scan.util.ImmersiveUtils;
import com.taobao.live.scan.widget.APTextureView;
import com.taobao.live.scan.widget.ScanType;
import com.taobao.live.scan.widget.ma.ToolScanTopView;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.boot.DynamicDeployManager;
import app.boot.ScanController;
import app.boot.ScanServiceFactory;

public class CaptureActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, ScanController.EngineCallbackProvider {

    private final String logTag = "CaptureActivity";

    /**
     * Key read from both the launch URI query and the intent extras; it decides whether a result
     * is returned to the caller instead of navigated.
     */
    private final String captureResultKey = "needCaptureResult";

    /**
     * Result code set together with the decoded string under "qr_scan_result" when the caller
     * asked for the raw result.
     */
    public static final int RESULT_CODE_QR_SCAN = 161;

    /**
     * Result code set when the user backs out; the extra then holds "cancel".
     */
    public static final int RESULT_CODE_QR_SCAN_CANCEL = 162;

    public static final String UT_PAGE_NAME = "Page_TbLive_Scan";

    public static final String UT_SPM_CNT = "a2131v.21848728";

    /**
     * True when the launching intent asked for the decoded string to be returned through setResult
     * instead of opened.
     */
    private boolean captureResult;

    private APTextureView textureView;

    private SurfaceView surfaceView;

    private SurfaceHolder surfaceHolder;

    private View backButton;

    /**
     * Computed once from the first measured frame and reused on every later preview frame.
     */
    private Rect scanRect;

    private ToolScanTopView topView;

    private MPaasScanService scanService;

    /**
     * Current engine mode; setScanType only reconfigures the engine when this changes or a forced
     * set is requested.
     */
    private ScanType scanType = ScanType.SCAN_MA;
    private BQCCameraParam.MaEngineType engineType = BQCCameraParam.MaEngineType.DEFAULT;
    /**
     * While true, openCamera and setScanType leave scanning disabled.
     */
    private boolean scanSuspended = false;

    private ScanController scanEngine;

    /**
     * Set once camera and storage were found granted, or the camera grant arrived; onPause uses it
     * to decide whether to stop the camera.
     */
    private boolean permissionGranted = false;
    /**
     * True while a scan was started during the current resume cycle; onPause clears it so the next
     * onResume starts scanning again.
     */
    private boolean autoStarted = false;

    private CameraHandler cameraHandler;

    /**
     * 0 before the first resume, 1 while resumed, -1 after pause; camera callbacks return early on
     * -1 so they do nothing on a paused screen.
     */
    private int lifecycleState = 0;
    private boolean cameraParamsSet = false;
    /**
     * Set when a code or picture result arrives, so neither setScanType nor onResume re-enables
     * scanning until resumeScan clears it.
     */
    private boolean resultReceived = false;
    /**
     * Handle reported by onParametersSetted; stays -1 if the camera never reported parameters, and
     * is handed to release in onPause.
     */
    private long cameraParamHandle = -1;
    /**
     * Chooses the SurfaceView display path when true and the APTextureView path when false.
     */
    private boolean useNewSurface = false;

    /**
     * Reset to false in onCreate; when true, handleScanResult only navigates to strings that one
     * of the two checks on m accepts.
     */
    private boolean thirdPartyCheck = false;

    private com.taobao.live.scan.util.ScanFlowHelper scanFlowHelper;

    /**
     * Reads the "debug.hwui.renderer" system property through reflection, since SystemProperties
     * is not public API. Below Android O it returns false at once. Any reflection failure is
     * logged and leaves the status null, which gives false. For example, a property value of
     * "skiagl" gives true and "opengl" gives false.
     */
    private static boolean isSkiaGlUsed() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return false;
        }
        String skiaGlDetectClassName = "android.os.SystemProperties";
        String methodName = "get";
        String skiaGlDetectKey = "debug.hwui.renderer";
        String skiaGLStatus = null;
        try {
            Class<?> testClass = Class.forName(skiaGlDetectClassName);
            if (testClass != null) {
                Method getMethod = testClass.getMethod(methodName, String.class);
                skiaGLStatus = (String) getMethod.invoke(null, skiaGlDetectKey);
            }
        } catch (IllegalAccessException e) {
            Log.e("skiaGlUsedDetect", "IllegalAccessException error");
        } catch (InvocationTargetException e) {
            Log.e("skiaGlUsedDetect", "InvocationTargetException error");
        } catch (ClassNotFoundException e) {
            Log.e("skiaGlUsedDetect", "ClassNotFoundException error");
        } catch (NoSuchMethodException e) {
            Log.e("skiaGlUsedDetect", "NoSuchMethodException error");
        }
        return !TextUtils.isEmpty(skiaGLStatus) && TextUtils.equals(skiaGLStatus, "skiagl");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on and wakes it while the scanner is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Zero animation resources make the activity appear without a transition.
        overridePendingTransition(0, 0);
        thirdPartyCheck = false;
        // Lays content under a transparent status bar only when immersive mode is enabled and the
        // platform is Lollipop or later.
        if (ImmersiveUtils.isImmersiveEnabled() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.tl_scan_activity_scan);
        // The URI query is applied first and the extras second, with the query value as the
        // fallback default, so an explicit extra wins. Example: "?needCaptureResult=true" with no
        // extra gives true, while the same URI plus a false extra gives false.
        if (getIntent() != null) {
            if (getIntent().getData() != null) {
                captureResult = android.text.TextUtils.equals(getIntent().getData()
                        .getQueryParameter(captureResultKey), "true");
            }
            if (getIntent().getExtras() != null) {
                captureResult = getIntent().getExtras().getBoolean(captureResultKey, captureResult);
            }
        }
        // 判断绘制引擎是否为skia，目前仅在android 8以上生效
        useNewSurface = isSkiaGlUsed();
        scanFlowHelper = new com.taobao.live.scan.util.ScanFlowHelper(this);

        // The service must be initialised and given the surface mode before the camera handler is
        // taken from it.
        scanService = ScanServiceFactory.create(this);
        scanService.serviceInit(null);

        Map<String, String> serviceParams = new HashMap<>();
        serviceParams.put("scan_use_new_surface", useNewSurface ? "yes" : "no");
        scanService.setServiceParameters(serviceParams);

        cameraHandler = scanService.getCameraHandler();
        scanEngine = new ScanController();
        scanEngine.setScanService(scanService);
        configureLoggers();
        // Scanning starts at once only if both permissions are already held. Otherwise the request
        // below uses code 1, and onRequestPermissionsResult starts the scan when the camera is
        // granted.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PermissionChecker.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PermissionChecker.PERMISSION_GRANTED) {
            permissionGranted = true;
            autoStarted = true;
            try {
                startScan();
            } catch (Exception e) {
                Log.e(logTag, "autoStartScan: Exception " + e.getMessage());
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        // Views are bound after startScan has begun opening the camera; preview still waits for
        // the parameter callback in tryStartPreview.
        initViews();
    }

    /**
     * Shows either the SurfaceView or the texture view, then wires the top overlay and the back
     * button.
     */
    private void initViews() {
        if (useNewSurface) {
            surfaceView = findViewById(R.id.surfaceView);
            surfaceView.setVisibility(View.VISIBLE);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The holder may arrive before or after the camera parameters, so preview is
                    // retried here in case the camera was ready first.
                    surfaceHolder = holder;

                    tryStartPreview();

                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Clearing the holder stops tryStartPreview from binding a destroyed surface.
                    surfaceHolder = null;
                }
            });
        } else {
            textureView = findViewById(R.id.textureView);
            textureView.setVisibility(View.VISIBLE);
        }
        // On the texture path this starts preview if the camera is already configured; on the
        // surface path it does nothing until surfaceCreated supplies a holder.
        tryStartPreview();

        topView = findViewById(R.id.top_view);
        topView.setTopViewCallback(topViewCallback);
        topView.attachActivity(this);

        backButton = findViewById(R.id.scan_btn_back);
        backButton.setOnClickListener(this);
    }

    /**
     * Called from initViews, surfaceCreated and the parameter callback, and it acts only once both
     * the camera parameters and the display are ready. Whichever of the two arrives last starts
     * preview. Each branch binds the display, notifies the camera handler, registers engines and
     * force-applies the current scan type.
     */
    private void tryStartPreview() {
        if (!useNewSurface && textureView != null && cameraParamsSet) {
            scanService.setDisplay(textureView);
            cameraHandler.onSurfaceViewAvailable();
            // onResume may also have built the controller, so a new one is created only when none
            // exists.
            if (scanEngine == null) {
                scanEngine = new ScanController();
                scanEngine.setScanService(scanService);
            }
            scanEngine.registerEngines(false);
            // forceSet is true so the engine is reconfigured even though scanType has not changed.
            setScanType(scanType, engineType, true);
        } else if (useNewSurface && cameraParamsSet && surfaceHolder != null) {
            if (scanEngine == null) {
                scanEngine = new ScanController();
                scanEngine.setScanService(scanService);
            }
            scanService.setDisplay(surfaceView);
            cameraHandler.onSurfaceViewAvailable();
            scanEngine.registerEngines(false);
            setScanType(scanType, engineType, true);
        }
    }

    /**
     * Disables scanning before changing the engine type, then re-enables it only when scanning is
     * not suspended and no result is pending. With forceSet false and an unchanged type, nothing
     * happens; nothing happens either when scanService is null.
     */
    public void setScanType(ScanType scanType, BQCCameraParam.MaEngineType engineType, boolean forceSet) {
        if ((forceSet || this.scanType != scanType) && null != scanService) {
            //重置引擎，让更改的scantype生效
            scanEngine.disableScan();
            this.scanType = scanType;
            this.engineType = engineType;
            scanEngine.setScanType(this.scanType, this.engineType);
            if (!scanSuspended && !resultReceived) {
                scanEngine.enableScan();
            }
        }
    }

    /**
     * Combines the decode-info and result callbacks so that one anonymous object can supply both
     * to the engine.
     */
    interface MaScanEngineCallback extends IOnMaSDKDecodeInfo, MaScanCallback {

    }

    /**
     * Order matters: the camera handler needs scanCallback and the controller needs this activity
     * as its callback provider before openCamera. Preview begins later, when onParametersSetted
     * calls tryStartPreview.
     */
    private void startScan() {
        cameraHandler.init(this, scanCallback);
        scanEngine.init(this, this);
        openCamera();
    }

    /**
     * Skipped while finishing; the dialog's button finishes the activity.
     */
    void showPermissionDeniedDialog() {
        if (!this.isFinishing()) {
            showErrorDialog(getString(R.string.tl_scan_camera_no_permission));
        }
    }

    /**
     * Only SCAN_MA gets a callback; every other scan type receives null.
     */
    @Override
    public BQCScanEngine.EngineCallback createEngineCallback(ScanType scanType) {
        if (scanType == ScanType.SCAN_MA) {
            return new MaScanEngineCallback() {
                @Override
                public boolean onMaCodeInterceptor(List<String> list) {
                    return false;
                }

                @Override
                public void onResultMa(MultiMaScanResult multiMaScanResult) {
                    // The flag is set first so that no later setScanType or onResume re-enables
                    // scanning. The engine is then disabled before the result reaches the top
                    // view, which keeps further frames from producing more results.
                    resultReceived = true;
                    if (scanEngine != null) {
                        scanEngine.disableScan();
                        scanEngine.onResultFound();
                    }
                    if (topView != null) {
                        topView.onResultMa(new BQCScanResult[]{multiMaScanResult});
                    }
                }

                @Override
                public void onGetMaProportionAndSource(float proportion, int source) {
                }

                @Override
                public void onGetMaProportion(float proportion) {
                    // Proportion and average gray values are forwarded to the overlay only when it
                    // has been bound.
                    if (topView != null) {
                        topView.onGetMaProportion(proportion);
                    }
                }

                @Override
                public void onGetAvgGray(int avgGray) {
                    if (topView != null) {
                        topView.onGetAvgGray(avgGray);
                    }
                }

                @Override
                public void onGetRecognizeStage(int state) {
                }

                @Override
                public void onGetWhetherFrameBlur(float colorfulness, float spatial, boolean isBlur) {

                }
            };
        }
        return null;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled. Permission and result arrays are walked in pairs up to
        // the shorter length, and only the CAMERA entry acts. A storage denial alone does not stop
        // the scan.
        if (requestCode == 1 && permissions != null && grantResults != null) {
            for (int i = 0; i < permissions.length && i < grantResults.length; ++i) {
                if (android.text.TextUtils.equals(permissions[i], Manifest.permission.CAMERA)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // The denial dialog's button finishes the activity, so the loop stops
                        // here.
                        showPermissionDeniedDialog();
                        break;
                    } else {
                        permissionGranted = true;
                        autoStarted = true;
                        //权限获取成功立即开始扫码
                        try {
                            startScan();
                        } catch (Exception e) {
                            Log.e(logTag, "autoStartScan: Exception " + e.getMessage());
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the fixed option map, asks for per-frame callbacks, and opens the camera; scanning is
     * enabled right away unless it is suspended.
     */
    public void openCamera() {
        Map<String, Object> cameraParams = buildCameraParams();
        cameraParams.put("key_support_frame_callback", "yes");
        cameraHandler.configAndOpenCamera(cameraParams);
        if (!scanSuspended) {
            scanService.setScanEnable(true);
        }
    }

    /**
     * Returns a fresh mutable map on every call, so openCamera can add entries without affecting
     * later calls.
     */
    private Map<String, Object> buildCameraParams() {
        Map<String, Object> cameraParams = new HashMap();
        cameraParams.put("support_picture_size", "no");
        cameraParams.put("enable_compatible", "no");
        cameraParams.put("merge_camera_param", ",,,,yes,,no,wx,,");
        return cameraParams;
    }

    /**
     * Closes the camera before disabling the engine; called from onPause only when permissions
     * were granted.
     */
    private void stopScan() {
        cameraHandler.closeCamera();
        scanEngine.disableScan();
    }

    /**
     * Re-enables decoding and clears resultReceived; the message dialogs call it when the user
     * confirms.
     */
    public void resumeScan() {
        if (scanEngine != null) {
            scanEngine.enableScan();
            resultReceived = false;
        }
    }

    /**
     * Runs on the UI thread after each preview frame shows. The first time, it asks the overlay to
     * compute the scan rectangle from the camera and the display view's measured size, and it
     * caches that rectangle. It then passes the rectangle to the decoder and the overlay's region
     * to focus on every call.
     */
    private void updateScanRegion() {
        // 视图层设置扫码区域
        int width;
        int height;
        if (!useNewSurface) {
            width = textureView.getWidth();
            height = textureView.getHeight();
        } else {
            width = surfaceView.getWidth();
            height = surfaceView.getHeight();
        }
        topView.onStartScan();
        if (scanRect == null) {
            scanRect = topView.getScanRect(scanService.getCamera(), width, height);
        }

        // 算法设置扫码区域
        scanService.setScanRegion(scanRect);
        Rect focusRect = topView.getScanRegion();
        scanService.setFocusArea(focusRect);
    }

    /**
     * A null or empty string does nothing. Checks run in a fixed order: strings containing both
     * debug markers are opened and the screen closes, a JSON deploy payload is handed off, a
     * capture request returns the string to the caller, and anything else is navigated, subject to
     * the third-party check.
     */
    public void handleScanResult(String qrResult) {
        // debug
        if (!TextUtils.isEmpty(qrResult) && qrResult.contains("debugHost") && qrResult.contains("debugPort")) {
            openDebugUrl(qrResult);
            this.finish();
            return;
        }

        if (!TextUtils.isEmpty(qrResult)) {
            if (tryDynamicDeploy(qrResult)) {
                return;
            }
            if (captureResult) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("qr_scan_result", qrResult);
                intent.putExtras(bundle);
                setResult(RESULT_CODE_QR_SCAN, intent);
                this.finish();
                return;
            }
            if (thirdPartyCheck) {
                if (m.a(qrResult) || m.b(qrResult)) {
                    navigateToResult(qrResult);
                } else {
                    showMessageDialog(getString(R.string.tl_scan_detect_third_party));
                }
            } else {
                navigateToResult(qrResult);
            }
        }
    }

    /**
     * Records the navigation outcome either way. On success the scanner closes; on failure a
     * message is shown and its OK button resumes scanning.
     */
    private void navigateToResult(String url) {
        Nav nav = Nav.from(this);
        boolean navResult = nav.toUri(url);
        trackScanResult(url, navResult);
        if (navResult) {
            this.finish();
        } else {
            showMessageDialog(getString(R.string.tl_scan_detect_ma_jump_fail, "本"));
        }
    }

    private void openDebugUrl(String qrResult) {
        Nav.from(this).toUri(qrResult);
    }

    /**
     * Shows a message whose OK button resumes scanning, so the user can try again.
     */
    public void onCaptureFailed() {
        Log.e(logTag, "onCaptureFailed.");
        showMessageDialog(getString(R.string.tl_scan_detect_ma_fail));
    }

    /**
     * Sends the raw decoded string and "1" or "0" for the navigation outcome as one custom event
     * on the scan page.
     */
    private void trackScanResult(String url, boolean navResult) {
        Map<String, String> hitArgs = new HashMap<>();
        hitArgs.put("scan_result", url);
        hitArgs.put("nav_result", navResult ? "1" : "0");
        sendCustomHit(UT_PAGE_NAME, "scan", "capture_success", "", hitArgs);
    }

    /**
     * Most camera events are ignored. Those that act return early after a pause (lifecycleState
     * -1) and move UI work onto the main thread.
     */
    private BQCScanCallback scanCallback = new BQCScanCallback() {
        @Override
        public void onOuterEnvDetected(boolean outer) {

        }

        @Override
        public void onSetEnable() {

        }

        @Override
        public void onPreOpenCamera() {

        }

        // This can arrive off the UI thread, so the handle and the ready flag are recorded on the
        // UI thread before preview is retried, keeping them in step with tryStartPreview.
        @Override
        public void onParametersSetted(long handle) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cameraParamHandle = handle;
                        cameraParamsSet = true;
                        tryStartPreview();
                    }
                });
            }
        }

        @Override
        public void onCameraReady() {

        }

        @Override
        public void onCameraOpened() {
            if (lifecycleState == -1) {
                return;
            }
        }

        @Override
        public void onCameraParametersSetFailed() {

        }

        @Override
        public void onCameraClose() {

        }

        // Forwards surface availability to the camera handler unless the screen is paused.
        @Override
        public void onSurfaceAvaliable() {
            if (lifecycleState == -1) {
                return;
            }
            if (scanService != null) {
                cameraHandler.onSurfaceViewAvailable();
            }
        }

        @Override
        public void onCameraAutoFocus(boolean success) {

        }

        // Each shown frame schedules updateScanRegion; only the first computes the scan rectangle,
        // and later ones reuse it.
        @Override
        public void onPreviewFrameShow() {
            if (lifecycleState == -1) {
                return;
            }
            if (CaptureActivity.this.isFinishing()) {
                return;
            }
            CaptureActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateScanRegion();
                }
            });

        }

        @Override
        public void onSurfaceUpdated() {

        }

        @Override
        public void onCameraErrorResult(int errorCode) {

        }

        // 通知摄像头打开失败
        @Override
        public void onError(BQCScanError code) {
            if (lifecycleState == -1) {
                return;
            }
            if (CaptureActivity.this.isFinishing()) {
                return;
            }
            CaptureActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The error dialog's button finishes the activity.
                    showErrorDialog(getString(R.string.tl_scan_camera_open_error));
                }
            });
        }

        @Override
        public void onStartingPreview() {

        }

        @Override
        public void onCameraManualFocusResult(boolean success) {

        }

        @Override
        public void onFirstFrameRecognized() {

        }

        @Override
        public void onEngineLoadSuccess() {

        }

        @Override
        public void onCameraFrameRecognized(boolean noFrame, long avgGray) {

        }
    };


    /**
     * Overlay actions: torch, album picking, the personal code page, and results decoded from a
     * picked picture.
     */
    private ToolScanTopView.TopViewCallback topViewCallback = new ToolScanTopView.TopViewCallback() {

        @Override
        public boolean toggleTorch() {
            // Returns the torch state read back after the change instead of the requested value,
            // and false when there is no service.
            if (null != scanService) {
                boolean torchOn = scanService.isTorchOn();
                scanService.setTorch(!torchOn);
                return scanService.isTorchOn();
            }
            return false;
        }

        @Override
        public void openAlbum() {
            // Request code 2 is the one onActivityResult turns into a picture URI for the overlay.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        }

        @Override
        public void openMyQrCode() {
            Nav.from(CaptureActivity.this).toUri("https://m.live-shop.example/personal/my_qr_code.html");
        }

        @Override
        public void onPictureResult(MaScanResult[] maScanResults) {
            // Like a live result, this marks a result pending and disables the engine; it also
            // clears scanSuspended.
            resultReceived = true;
            scanSuspended = false;
            if (scanEngine != null) {
                scanEngine.disableScan();
            }
            if (topView != null) {
                topView.onResultMa(maScanResults);
            }
        }
    };


    /**
     * Informational dialog whose OK button calls resumeScan, so a failed or rejected result lets
     * scanning continue.
     */
    private void showMessageDialog(String message) {
        new AlertDialog.Builder(this).setTitle(R.string.tl_scan_detect_result_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.tl_scan_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resumeScan();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before any camera callback can run again, so the lifecycleState guards in
        // scanCallback let events through.
        lifecycleState = 1;
        if (scanEngine == null) {
            scanEngine = new ScanController();
            scanEngine.setScanService(scanService);
        }
        // Scanning restarts only when it was not already started in this cycle, no result is
        // pending, the views are bound, and permission is held. Example: the first resume after
        // onCreate with permissions skips this because autoStarted is already true; a resume after
        // onPause restarts the scan.
        if (!autoStarted && !resultReceived && topView != null) {
            if (permissionGranted) {
                try {
                    startScan();
                } catch (Exception e) {
                    Log.e(logTag, "autoStartScan: Exception " + e.getMessage());
                }
            }
        }
        trackPageAppear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set first so that camera callbacks arriving during teardown return early.
        lifecycleState = -1;
        autoStarted = false;
        if (permissionGranted) {
            stopScan();
        }
        if (scanService != null && cameraHandler != null) {
            // Releases with the stored handle, which is still -1 if the camera never reported
            // parameters.
            cameraHandler.release(cameraParamHandle);
        }
        if (scanEngine != null) {
            scanEngine.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shuts down the service and detaches its trace logger, then unregisters the engine logger
        // added in configureLoggers.
        if (scanService != null) {
            scanService.serviceOut(null);
            scanService.setTraceLogger(null);
        }
        MaLogger.unRegisterLogger();
        if (scanEngine != null) {
            scanEngine.detach();
            scanEngine.destroy();
        }

        if (topView != null) {
            topView.detachActivity();
        }
        if (scanFlowHelper != null) {
            scanFlowHelper.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no data and is ignored; only request code 2 is handled.
        if (data == null) {
            return;
        }
        Uri uri = null;
        switch (requestCode) {
            case 2:
                uri = data.getData();
                break;
            default:
                return;
        }
        if (topView != null) {
            topView.onPictureSelected(uri);
        }
    }


    /**
     * Fatal-error dialog: its button finishes the activity instead of resuming.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg)
                .setPositiveButton(getString(R.string.tl_scan_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        CaptureActivity.this.finish();
                    }
                });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The cancel result is set before super finishes the activity, so the caller receives
        // RESULT_CODE_QR_SCAN_CANCEL.
        setCancelResult("cancel");
        super.onBackPressed();
    }

    private void setCancelResult(String result) {
        // set result cancel
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("qr_scan_result", result);
        intent.putExtras(bundle);
        setResult(RESULT_CODE_QR_SCAN_CANCEL, intent);
    }

    /**
     * Returns false when no service exists.
     */
    public boolean isTorchOn() {
        if (null != scanService) {
            return scanService.isTorchOn();
        }
        return false;
    }

    /**
     * Forwards through the flow helper with a second argument of 0; does nothing if the helper is
     * missing.
     */
    public void setExposure(int exposure) {
        if (scanFlowHelper != null) {
            scanFlowHelper.setExposure(exposure, 0);
        }
    }

    public void setZoom(int zoom) {
        if (scanService != null) {
            scanService.setZoom(zoom);
        }
    }

    /**
     * Passes Integer.MIN_VALUE to setZoom instead of a zoom level.
     */
    public void resetZoom() {
        if (scanService != null) {
            scanService.setZoom(Integer.MIN_VALUE);
        }
    }

    /**
     * Installs two loggers. The scan service's trace logger writes only warnings and errors to Log
     * with a "[scan]" tag prefix. The local engine logger is registered with MaLogger and removed
     * again in onDestroy.
     */
    private void configureLoggers() {
        if (null != scanService) {
            scanService.setTraceLogger(new MPaasLogger.BqcLogger() {
                @Override
                public void i(String tag, StringBuilder msg) {
                    String message = msg.toString();
                }

                @Override
                public void d(String tag, StringBuilder msg) {
                    String message = msg.toString();
                }

                @Override
                public void v(String tag, StringBuilder msg) {
                    String message = msg.toString();
                }

                @Override
                public void w(String tag, StringBuilder msg) {
                    Log.w("[scan]" + tag, msg.toString());
                }

                @Override
                public void e(String tag, StringBuilder msg) {
                    Log.e("[scan]" + tag, msg.toString());
                }

                @Override
                public void e(String tag, StringBuilder msg, Throwable e) {
                    String message = msg.toString();
                }

                @Override
                public boolean checkStringBuilderValid(StringBuilder stringBuilder) {
                    // Each call to getLocalStringBuilder returns a new builder, and every builder
                    // is accepted as valid.
                    return true;
                }

                @Override
                public StringBuilder getLocalStringBuilder() {
                    return new StringBuilder();
                }

                @Override
                public boolean isDebuggable() {
                    return true;
                }
            });
        }
        // Engine logger that drops verbose, debug and info messages and writes warnings and errors
        // under the "[scan]" prefix, including the throwable when given.
        class BQCLogger implements MaLogger.MaEngineLogger {
            private final String tagPrefix = "[scan]";

            public void v(String tag, String msg) {
            }

            public void d(String tag, String msg) {
            }

            public void i(String tag, String msg) {
            }

            public void w(String tag, String msg) {
                Log.w(tagPrefix + tag, msg);
            }

            public void e(String tag, String msg) {
                Log.e(tagPrefix + tag, msg);
            }

            public void e(String tag, String msg, Throwable throwable) {
                Log.e(tagPrefix + tag, msg, throwable);
            }

            public boolean isDebuggable() {
                return true;
            }
        }
        MaLogger.registerLogger(new BQCLogger());
    }

    @Override
    public void onClick(View view) {
        int viewId;
        viewId = view.getId();
        // Only the back button is handled; it goes through onBackPressed so the cancel result is
        // set.
        if (viewId == R.id.scan_btn_back) {
            onBackPressed();
        }
    }

    /**
     * Returns true only when the string parses as JSON with a "dynamicdeploy" object holding both
     * "targetversion" and "url". Plain text throws from the JSONObject constructor and returns
     * false, so handleScanResult continues with its normal routing.
     */
    private boolean tryDynamicDeploy(String qrResult) {
        // Triggers a dynamic deployment when the result is JSON with a "dynamicdeploy" entry
        try {
            JSONObject jsonObject = new JSONObject(qrResult);
            if (jsonObject.has("dynamicdeploy")) {
                JSONObject deployJson = jsonObject.getJSONObject("dynamicdeploy");
                String targetVersion = deployJson.getString("targetversion");
                String zipUrl = deployJson.getString("url");
                DynamicDeployManager dynamicDeployAction = DynamicDeployManager.getInstance(this.getApplicationContext());
                dynamicDeployAction.triggerDynamicDeployment(targetVersion, zipUrl);
                return true;
            }
        } catch (Throwable e) {
        }
        return false;

    }

    /**
     * Called from every onResume, so the page appearance is reported on each return to the screen.
     */
    private void trackPageAppear() {
        updatePageTrack(this, UT_PAGE_NAME, UT_SPM_CNT, new HashMap<String, String>());
    }

    /**
     * Marks the page as appeared, then sets its name and an "spm-cnt" property. The same value
     * goes to the next page as "spm-url". Any failure is printed and swallowed, so tracking never
     * interrupts the screen. The caller's property map is modified.
     */
    private static void updatePageTrack(Object pageObject, String pageName, String spmCnt, Map<String, String> pageProperties) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(pageObject, pageName);
            pageProperties.put("spm-cnt", spmCnt);
            UTAnalytics.getInstance().getDefaultTracker().updatePageName(pageObject, pageName);
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(pageObject, pageProperties);
            Map<String, String> pageNextProperties = new HashMap<String, String>();
            pageNextProperties.put("spm-url", spmCnt);
            UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(pageNextProperties);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the page name, event id 19999, three arguments and the properties into one hit and
     * sends it through the default tracker; failures are printed and swallowed.
     */
    private static void sendCustomHit(String pageName, String arg1, String arg2, String arg3, Map<String, String> properties) {
        try {
            UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(pageName, 19999, arg1, arg2, arg3, properties);
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
