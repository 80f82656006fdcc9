/*
 * Drives PermissionGuide requests from a plain host activity and checks which answer the callback
 * gives: permissions already granted answer at once, others pass through an explanation dialog or
 * a rationale dialog to PermissionGuideActivity, which the test builds from the intent the request
 * started and feeds permission results or settings results. Requests made in a row start one guide
 * activity at a time; the next starts only after the previous one has answered and the main looper
 * has idled. results keeps every answer of a test in order, so each assert reads its answer by
 * index.
 */
package com.brilevan.treasure.base.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brilevan.treasure.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import app.boot.AppContext;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    private Activity host;
    private final List<String> results = new ArrayList<>();

    /**
     * Each answer is appended, so an index counts answers across the whole test, for example
     * results.get(2) is the third answer.
     */
    private final PermissionGuide.PermissionCallback callback = new PermissionGuide.PermissionCallback() {
        @Override public void onGranted() { results.add("granted"); }
        @Override public void onDenied() { results.add("denied"); }
        @Override public void onCancel() { results.add("cancel"); }
        @Override public void onConfirm() { results.add("confirm"); }
    };

    @Before
    public void setUp() {
        // The host activity is built after AppContext is attached and serves as the context of
        // most requests.
        AppContext.getInstance().attach(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The builder gets only the permission, with no guide title or content.
     */
    private static ArrayList<PermissionGuide.PermissionInfo> infos(String... permissions) {
        ArrayList<PermissionGuide.PermissionInfo> list = new ArrayList<>();
        for (String p : permissions) {
            list.add(new PermissionGuide.PermissionInfo.PermissionInfoBuilder(p).build());
        }
        return list;
    }

    /** Starts the guide activity from the intent the request sent, as the system would. */
    private ActivityController<PermissionGuideActivity> guideActivity(Intent started) {
        // Checks that the request named PermissionGuideActivity explicitly, then builds it with
        // that same intent so its extras reach it, up to resumed.
        assertNotNull(started);
        assertEquals(PermissionGuideActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionGuideActivity.class, started).setup();
    }

    @Test
    public void grantedPermissionsAnswerWithoutUi() {
        // Granting CAMERA on the application's shadow makes the request answer synchronously, with
        // no activity started and no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionGuide.buildRequest(host, infos(Manifest.permission.CAMERA), "scan").setCallback(callback).show2();
        assertEquals("granted", results.get(0));
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void explanationDialogLeadsToSystemPromptAndItsAnswer() {
        // Two permissions not yet granted, with a scene string; the explanation dialog must list
        // one row for each.
        PermissionGuide.buildRequest(host, infos(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS), "scene")
                .setCallback(callback).show2();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.permissions);
        // The RecyclerView creates child views only after measure and layout; 500 by 500 px gives
        // the rows room, so getChildAt(0) exists.
        list.measure(0, 0);
        list.layout(0, 0, 500, 500);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("开启相机权限", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // The right button goes on to the guide activity, which must ask the system for the
        // permissions with CAMERA first.
        dialog.findViewById(R.id.btn_tl_dialog_right).performClick();
        PermissionGuideActivity activity = guideActivity(shadowOf(host).getNextStartedActivity()).get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // One grant and one denial together give a single "denied" answer, and the guide activity
        // finishes.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("denied", results.get(0));
        assertTrue(activity.isFinishing());

        // Back on the explanation dialog is a refusal too, and frees the queue for the next request.
        PermissionGuide.buildRequest(host, infos(Manifest.permission.CAMERA), "scene").setCallback(callback).show2();
        // Cancelling the dialog runs its cancel handling; idling runs the work it posted, and the
        // answer recorded is "denied", not "cancel".
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("denied", results.get(1));
        // With a null scene, the guide activity is started without any dialog click, and its grant
        // shows the queue was freed by the cancelled request.
        PermissionGuide.buildRequest(host, infos(Manifest.permission.READ_CALENDAR), null).setCallback(callback).show2();
        activity = guideActivity(shadowOf(host).getNextStartedActivity()).get();
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", results.get(2));
    }

    @Test
    public void deniedBeforeShowsRationaleAndReturnsFromSettings() {
        // The preference "FirstReq_" plus the permission set to false marks the permission as
        // asked before; the guide activity then shows a rationale and requests nothing.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("FirstReq_" + Manifest.permission.CAMERA, false).commit();
        ArrayList<PermissionGuide.PermissionInfo> list = new ArrayList<>();
        list.add(new PermissionGuide.PermissionInfo.PermissionInfoBuilder(Manifest.permission.CAMERA)
                .setGuideTitle("Camera").setGuideContent("Allow the camera in settings").build());
        PermissionGuide.buildRequest(host, list, null).setCallback(callback).show2();
        ActivityController<PermissionGuideActivity> controller = guideActivity(shadowOf(host).getNextStartedActivity());
        PermissionGuideActivity activity = controller.get();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("Allow the camera in settings",
                ((TextView) rationale.findViewById(R.id.tv_permission_content)).getText().toString());
        // Confirming the rationale gives "confirm" and starts the app details settings screen for
        // a result.
        rationale.findViewById(R.id.btn_permission_confirm).performClick();
        assertEquals("confirm", results.get(0));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Acts out a trip to settings: the activity is stopped, receives a cancelled result, then
        // restarts and resumes, and must be finishing on return.
        controller.pause().stop();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.restart().start().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestsInARowAreServedInTurn() {
        // Two requests back to back start only the first guide activity; the second is held until
        // the first answers.
        PermissionGuide.buildRequest(host, infos(Manifest.permission.READ_CALENDAR), null).setCallback(callback).show2();
        PermissionGuide.buildRequest(host, infos(Manifest.permission.WRITE_CALENDAR), null).setCallback(callback).show2();
        Intent first = shadowOf(host).getNextStartedActivity();
        assertNull(shadowOf(host).getNextStartedActivity());

        guideActivity(first).get().onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling lets the held request start its own guide activity.
        ShadowLooper.idleMainLooper();
        PermissionGuideActivity second = guideActivity(shadowOf(host).getNextStartedActivity()).get();
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(second).getLastRequestedPermission().requestedPermissions[0]);
        second.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("granted", results.get(0));
        assertEquals("denied", results.get(1));
    }

    @Test
    public void loneOverlayRequestOpensOverlaySettings() {
        // The application rather than an activity is the context here, so the start must carry
        // FLAG_ACTIVITY_NEW_TASK, which Android requires outside an activity; overlays are
        // reported as not allowed first.
        ShadowSettings.setCanDrawOverlays(false);
        Application app = RuntimeEnvironment.getApplication();
        PermissionGuide.buildRequest(app, infos(Manifest.permission.SYSTEM_ALERT_WINDOW), null).setCallback(callback).show2();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        PermissionGuideActivity activity = guideActivity(started).get();
        // For overlays the guide activity opens the overlay settings screen for a result instead
        // of requesting the permission.
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());

        // Overlays are allowed before the result arrives, so the check after the return sees them
        // and the answer is "granted".
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_OK, null);
        assertEquals("granted", results.get(0));
        assertTrue(activity.isFinishing());
    }
}
