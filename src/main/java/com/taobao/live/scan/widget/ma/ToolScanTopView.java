/*
 * The screen attaches itself with attachActivity, and taps and album results go to the
 * TopViewCallback. Engine callbacks (results, code proportion, average gray) go to the attached
 * CaptureActivity and are dropped while none is attached. Zoom and the dark flag carry over from
 * frame to frame, so zoom rises in steps and exposure is sent only when the lighting changes.
 * Album pictures are decoded with ZXing on their own thread, and the result is posted back to the
 * main looper.
 */
package com.taobao.live.scan.widget.ma;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alipay.mobile.bqcscanservice.BQCScanResult;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.taobao.live.scan.CaptureActivity;
import com.taobao.live.scan.R;

import java.io.InputStream;

import app.boot.AppLog;

/**
 * The overlay of the scan screen: the scan frame with its line, and the torch, album and "my QR
 * code" controls. It turns engine results into the screen's handleScanResult or onCaptureFailed,
 * adjusts zoom and exposure from the engine's frame information, and decodes a picture picked from
 * the album.
 */
public class ToolScanTopView extends FrameLayout implements View.OnClickListener {

    public interface TopViewCallback {
        boolean toggleTorch();

        void openAlbum();

        void openMyQrCode();

        void onPictureResult(MaScanResult[] maScanResults);
    }

    private static final String TAG = "ToolScanTopView";
    /** A code taking less of the frame than this is zoomed in on. */
    private static final float SMALL_CODE_PROPORTION = 0.1f;
    private static final int ZOOM_STEP = 10;
    private static final int MAX_ZOOM = 60;
    /** Frames darker than this average gray ask for more exposure. */
    private static final int DARK_GRAY = 50;

    /**
     * Picture results are posted through this, so the callback always runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final View scanFrame;
    private final View scanLine;
    private final View torchButton;
    private TopViewCallback callback;
    private CaptureActivity activity;
    /**
     * Zoom asked of the screen so far; it only grows, in ZOOM_STEP steps, up to MAX_ZOOM.
     */
    private int zoom;
    /**
     * The last exposure state sent, so setExposure is called only when a frame crosses DARK_GRAY.
     */
    private boolean dark;

    public ToolScanTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated into this view, so the layout must contain the ids looked up below; a missing
        // button id makes the constructor throw.
        LayoutInflater.from(context).inflate(R.layout.tl_scan_top_view, this, true);
        scanFrame = findViewById(R.id.scan_frame);
        scanLine = findViewById(R.id.scan_line);
        torchButton = findViewById(R.id.scan_btn_torch);
        torchButton.setOnClickListener(this);
        findViewById(R.id.scan_btn_album).setOnClickListener(this);
        findViewById(R.id.scan_btn_my_qr).setOnClickListener(this);
    }

    public void setTopViewCallback(TopViewCallback callback) {
        this.callback = callback;
    }

    public void attachActivity(CaptureActivity activity) {
        this.activity = activity;
    }

    public void detachActivity() {
        activity = null;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        int id = v.getId();
        // The torch button's selected state follows whatever toggleTorch returns.
        if (id == R.id.scan_btn_torch) {
            torchButton.setSelected(callback.toggleTorch());
        } else if (id == R.id.scan_btn_album) {
            callback.openAlbum();
        } else if (id == R.id.scan_btn_my_qr) {
            callback.openMyQrCode();
        }
    }

    /** Hands the first decoded text to the screen; no text is a failed capture. */
    public void onResultMa(BQCScanResult[] results) {
        if (activity == null) {
            return;
        }
        // Across all results in order, the first non-empty text wins: a multi-result offers each
        // of its items, and a single result counts only if nothing was found yet.
        String text = null;
        if (results != null) {
            for (BQCScanResult result : results) {
                if (result instanceof MultiMaScanResult && ((MultiMaScanResult) result).maScanResults != null) {
                    for (MaScanResult one : ((MultiMaScanResult) result).maScanResults) {
                        text = TextUtils.isEmpty(text) && one != null ? one.text : text;
                    }
                } else if (result instanceof MaScanResult && TextUtils.isEmpty(text)) {
                    text = ((MaScanResult) result).text;
                }
            }
        }
        // A null or empty array, or results whose texts are all empty, count as a failed capture.
        if (TextUtils.isEmpty(text)) {
            activity.onCaptureFailed();
        } else {
            activity.handleScanResult(text);
        }
    }

    public void onGetMaProportion(float proportion) {
        // A code at proportion 0.05 with zoom 0 asks for zoom 10; further small codes step to 20,
        // 30 and so on up to 60, after which nothing changes. A proportion of 0 or less is
        // ignored.
        if (activity != null && proportion > 0 && proportion < SMALL_CODE_PROPORTION && zoom < MAX_ZOOM) {
            zoom += ZOOM_STEP;
            activity.setZoom(zoom);
        }
    }

    public void onGetAvgGray(int avgGray) {
        boolean nowDark = avgGray < DARK_GRAY;
        // Gray 40 after brighter frames sends exposure 1, more dark frames send nothing, and gray
        // 50 or above then sends 0. Frames seen while no screen is attached leave the state
        // unchanged.
        if (activity != null && nowDark != dark) {
            dark = nowDark;
            activity.setExposure(dark ? 1 : 0);
        }
    }

    public void onStartScan() {
        scanLine.setVisibility(View.VISIBLE);
    }

    /** The scan frame in preview coordinates: the frame's place on screen scaled to the preview size. */
    public Rect getScanRect(Camera camera, int previewWidth, int previewHeight) {
        Rect region = getScanRegion();
        // Before layout, or without a preview size, the frame is returned unscaled rather than
        // scaled by zero.
        if (getWidth() == 0 || getHeight() == 0 || previewWidth == 0 || previewHeight == 0) {
            return region;
        }
        // A 1080×1920 view over a 720×1280 preview gives 2/3 on both axes, so a frame left edge at
        // 240 maps to 160.
        float sx = (float) previewWidth / getWidth();
        float sy = (float) previewHeight / getHeight();
        return new Rect((int) (region.left * sx), (int) (region.top * sy), (int) (region.right * sx), (int) (region.bottom * sy));
    }

    public int getCropWidth() {
        return scanFrame.getWidth();
    }

    /** The scan frame's place in this view. */
    public Rect getScanRegion() {
        return new Rect(scanFrame.getLeft(), scanFrame.getTop(), scanFrame.getRight(), scanFrame.getBottom());
    }

    /** Decodes the picked picture off the main thread and reports what it found (maybe nothing). */
    public void onPictureSelected(final Uri uri) {
        if (uri == null) {
            return;
        }
        // The thread holds the application context, not the screen's.
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MaScanResult[] results = decodePicture(context, uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is read when the result arrives, so a callback cleared or
                        // replaced in the meantime decides who gets it.
                        if (callback != null) {
                            callback.onPictureResult(results);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private static MaScanResult[] decodePicture(Context context, Uri uri) {
        try {
            // Any failure here, including no stream, an image that can't be decoded, no code or
            // running out of memory, yields an empty array, so the result is never null.
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The whole bitmap is loaded as ARGB ints for ZXing's luminance source, so a large
            // picture needs width × height × 4 bytes, for example 48 MB for 4000×3000.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return new MaScanResult[]{new MaScanResult(result.getText())};
        } catch (Exception | OutOfMemoryError e) {
            AppLog.logWarn(TAG, "no code in picture " + uri + ": " + e);
            return new MaScanResult[0];
        }
    }
}
