/*
 * Exercises the scan screen under Robolectric. It covers routing from the scan URL, the camera
 * permission request, and decoding of camera frames and album pictures. It also covers what the
 * screen does with decoded text: open a URL, show the jump-fail dialog, hand a deploy code to
 * DynamicDeployManager, or return the text as a result. QR codes are produced with ZXing, then fed
 * either as NV21 preview frames to the current MPaasScanService or as PNG files in the cache
 * directory. Scan results are handled on the main looper, so helpers idle it after each input.
 * openScanner grants both permissions before setup, so each test starts with a running scanner.
 */
package com.taobao.live.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taobao.android.nav.Nav;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.boot.AppContext;
import app.boot.DynamicDeployManager;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Serves two roles: it is the address Nav routes to CaptureActivity, and it is a decodable
     * text that the screen opens as a link.
     */
    private static final String SCAN_URL = "https://m.qrhub.example/capture.html";

    @Before
    public void setUp() {
        // Re-attached before each test because each test gets a fresh application.
        AppContext.getInstance().attach(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the scan screen with the camera permissions granted and lets the camera start. */
    private static ActivityController<CaptureActivity> openScanner(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        // Idled twice so that tasks posted while the first pass runs also execute before the test
        // inspects the scanner.
        idle();
        idle();
        return controller;
    }

    private static BitMatrix qr(String text) throws Exception {
        // A 240 by 240 pixel matrix; picture draws at the same size, so matrix bits map one to one
        // onto bitmap pixels.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
    }

    /** Hands the camera a frame (NV21) showing the code, as the device would. */
    private static void cameraSees(String text) throws Exception {
        BitMatrix m = qr(text);
        int w = m.getWidth();
        int h = m.getHeight();
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for 240 by 240
        // that is 57600 + 28800 = 86400 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // A chroma value of 128 means no colour; the luma plane is overwritten in the loop below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Set matrix bits are dark modules, so they get luma 0 and the rest get 255.
                nv21[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        // The frame goes to the current scanner instance, and idling then lets the result handling
        // posted to the main looper run.
        MPaasScanService.current().onPreviewFrame(nv21, w, h);
        idle();
    }

    private static String lastDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown yet in this test.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void scanUrlOpensTheScannerWhichAsksForTheCamera() throws Exception {
        // toUri returns true when Nav routed the URL, and the routed intent is read back as the
        // next started activity.
        assertTrue(Nav.from(RuntimeEnvironment.getApplication()).toUri(SCAN_URL));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(),
                started.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());

        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // The shadow records the permission request instead of showing a prompt; the first
        // requested permission must be the camera.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // The system refuses at once a permission that the manifest does not declare.
        List<String> declared = Arrays.asList(RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Every requested permission is checked against the manifest's requested list.
        for (String permission : asked) {
            assertTrue(permission + " is not declared", declared.contains(permission));
        }
        // Simulates the user refusing the camera, which must show the no-permission message in a
        // dialog.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.tl_scan_camera_no_permission), lastDialogMessage());

        // A second scanner, opened with permissions granted, must have scanning enabled, a scan
        // region set, and the top view and scan line visible.
        CaptureActivity granted = openScanner(new Intent()).get();
        assertTrue(MPaasScanService.current().isScanEnable());
        assertNotNull(MPaasScanService.current().getScanRegion());
        assertEquals(View.VISIBLE, granted.findViewById(R.id.top_view).getVisibility());
        assertEquals(View.VISIBLE, granted.findViewById(R.id.scan_line).getVisibility());
    }

    @Test
    public void decodedTextIsOpenedOrReportedAsJumpFail() throws Exception {
        CaptureActivity activity = openScanner(new Intent()).get();
        cameraSees(SCAN_URL);
        // A URL result finishes the screen and starts an activity whose data is that URL.
        assertTrue(activity.isFinishing());
        assertEquals(SCAN_URL, shadowOf(activity).getNextStartedActivity().getDataString());

        activity = openScanner(new Intent()).get();
        cameraSees("plain words");
        assertFalse(activity.isFinishing());
        // Text that is not a link keeps the screen open and shows the jump-fail message formatted
        // with the given argument.
        assertEquals(activity.getString(R.string.tl_scan_detect_ma_jump_fail, "本"), lastDialogMessage());
        // Scanning stays paused while the dialog is up; the positive button resumes it once the
        // looper has run.
        assertFalse("no more results until scanning resumes", MPaasScanService.current().isScanEnable());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(MPaasScanService.current().isScanEnable());
    }

    @Test
    public void dynamicDeployCodeGoesToTheDeployManager() throws Exception {
        openScanner(new Intent());
        // A JSON body with a dynamicdeploy object is passed on to the deploy manager, which keeps
        // version and url pairs; only the newest pair is checked.
        cameraSees("{\"dynamicdeploy\":{\"targetversion\":\"1.0.2\",\"url\":\"https://cdn.example.test/p.zip\"}}");
        List<String[]> deployments = DynamicDeployManager.getInstance(RuntimeEnvironment.getApplication()).getDeployments();
        assertEquals("1.0.2", deployments.get(deployments.size() - 1)[0]);
        assertEquals("https://cdn.example.test/p.zip", deployments.get(deployments.size() - 1)[1]);
    }

    @Test
    public void askedForAResultReturnsTheTextAndBackCancels() throws Exception {
        // The needCaptureResult=true query switches the screen to returning the decoded text as
        // its activity result instead of opening it.
        CaptureActivity activity = openScanner(new Intent(Intent.ACTION_VIEW,
                Uri.parse(SCAN_URL + "?needCaptureResult=true"))).get();
        cameraSees("ticket-42");
        assertEquals(CaptureActivity.RESULT_CODE_QR_SCAN, shadowOf(activity).getResultCode());
        assertEquals("ticket-42", shadowOf(activity).getResultIntent().getStringExtra("qr_scan_result"));

        activity = openScanner(new Intent()).get();
        // The back button sets the cancel result code and finishes the screen.
        activity.findViewById(R.id.scan_btn_back).performClick();
        assertEquals(CaptureActivity.RESULT_CODE_QR_SCAN_CANCEL, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void torchTogglesAndAlbumPicturesAreDecoded() throws Exception {
        CaptureActivity activity = openScanner(new Intent(Intent.ACTION_VIEW,
                Uri.parse(SCAN_URL + "?needCaptureResult=true"))).get();
        View torch = activity.findViewById(R.id.scan_btn_torch);
        torch.performClick();
        // Each click flips both the torch state and the button's selected state.
        assertTrue(activity.isTorchOn());
        assertTrue(torch.isSelected());
        torch.performClick();
        assertFalse(activity.isTorchOn());

        activity.findViewById(R.id.scan_btn_album).performClick();
        // The album button starts a GET_CONTENT request for a result, and the same intent is
        // reused below to deliver the picked pictures.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // An all-white picture holds no code, so decoding it must show the decode-failure message.
        Uri blank = picture("blank.png", null);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(blank));
        // The album decode answers asynchronously, so the test polls for a dialog or a result
        // instead of idling once.
        waitForDialogOrResult(activity);
        assertEquals(activity.getString(R.string.tl_scan_detect_ma_fail), lastDialogMessage());

        Uri code = picture("code.png", qr("album-code"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(code));
        waitForDialogOrResult(activity);
        assertEquals("album-code", shadowOf(activity).getResultIntent().getStringExtra("qr_scan_result"));
    }

    /**
     * Draws m's set bits as black pixels on a white 240 by 240 bitmap, or leaves it blank when m
     * is null; it writes a PNG into the cache directory and returns its file Uri, and the same
     * name overwrites the earlier file.
     */
    private static Uri picture(String name, BitMatrix m) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The null check sits in the loop condition, so a null matrix skips drawing entirely.
        for (int y = 0; m != null && y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    private static void waitForDialogOrResult(CaptureActivity activity) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Polls up to 200 times with 25 ms sleeps, about five seconds plus idle time, for an
        // answer.
        for (int i = 0; i < 200; i++) {
            idle();
            // Compares by identity with the dialog seen before the call, so any newly shown dialog
            // counts, even one with the same message.
            if (ShadowAlertDialog.getLatestAlertDialog() != before || shadowOf(activity).getResultIntent() != null) {
                return;
            }
            Thread.sleep(25);
        }
        assertNull("no answer from the album decode", before);
    }
}
