/*
 * Hosts the system side of a PermissionGuide request: it reads the permission list from the
 * intent, then opens the overlay settings screen, asks for runtime permissions, or shows a
 * RationaleDialog that leads to the app settings. Results go back through PermissionGuide's static
 * methods, which report to the current request and advance the queue. Key events are swallowed, so
 * the activity closes only through its own finish calls once a result, a cancel or a return from
 * settings has been handled.
 */
package com.brilevan.treasure.base.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilevan.treasure.R;

import java.util.ArrayList;
import java.util.List;

import app.boot.AppLog;

public class PermissionGuideActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = "PermissionActivity";
    private boolean awaitingSettings;
    /**
     * Set when the user comes back from a settings page; onResume uses it once to either close or
     * start the next queued request.
     */
    private boolean resumeCheckPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 matches the one used in requestPermissionsFor; the activity finishes
        // whatever the code.
        if (requestCode == 0) {
            PermissionGuide.dispatchPermissionResult(requestCode, permissions, grantResults);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If more requests are queued, the activity stays open while processNextRequest posts the
        // next one; otherwise it closes.
        if (resumeCheckPending) {
            if (!PermissionGuide.hasPendingRequest()) {
                finish();
            } else {
                PermissionGuide.processNextRequest();
            }

            resumeCheckPending = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles an intent delivered to the running instance the same way as onCreate does.
        handleIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 123 matches the overlay settings launch in handleIntent. Code 666 (the app settings
        // page) arrives before onResume, so it arms the settings-return check there directly.
        if (requestCode == 123) {
            PermissionGuide.handleOverlayResult(requestCode, resultCode, data);
            finish();
        } else if (requestCode == PermissionSettings.REQUEST_CODE) {
            resumeCheckPending = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (awaitingSettings) {
            //返回后在onResume时继续处理排队的请求
            resumeCheckPending = true;
            awaitingSettings = false;
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ArrayList<PermissionGuide.PermissionInfo> permissionInfos = intent.getParcelableArrayListExtra("permissionInfos");
        // No permissions to ask for, so the activity closes at once.
        if (permissionInfos == null || permissionInfos.isEmpty()) {
            finish();
        } else if (permissionInfos.size() == 1 &&
                permissionInfos.get(0).getPermission().equals("android.permission.SYSTEM_ALERT_WINDOW")) {
            //悬浮窗权限
            Intent overlayPermission = null;
            // On Android 6.0 and later this opens the overlay settings page for this package; the
            // result returns to onActivityResult with code 123.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                overlayPermission = new Intent(
                        android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
            }
            startActivityForResult(overlayPermission, 123);
        } else {
            requestPermissionsFor(permissionInfos);
        }
    }

    /**
     * Decides for each permission between the system prompt and a RationaleDialog. A permission
     * with no rationale that has already been asked for before gets the dialog instead of the
     * prompt.
     */
    private void requestPermissionsFor(ArrayList<PermissionGuide.PermissionInfo> permissionInfos) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        List<String> permissions = new ArrayList<>();
        for (PermissionGuide.PermissionInfo info : permissionInfos) {
            String permission = info.getPermission();
            permissions.add(permission);

            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            AppLog.logInfo(TAG, "shouldShowRationale = " + shouldShowRationale);
            if (!shouldShowRationale) {
                // The preference defaults to true, so the first request for a permission always
                // goes to the system prompt; the flag is cleared below before that prompt is
                // shown.
                boolean firstRequestPermission = sharedPreferences.getBoolean("FirstReq_" + permission, true);
                AppLog.logInfo(TAG, "firstRequestPermission = " + firstRequestPermission);
                if (!firstRequestPermission) {
                    PermissionGuide.PermissionInfo.PostGuideInfo postGuideInfo = info.getPostGuideInfo();
                    if (postGuideInfo != null) {
                        RationaleDialog rationaleDialog = new RationaleDialog(postGuideInfo.getTitle(), postGuideInfo.getContent());
                        // Returning here skips the system request for every permission in the
                        // list, including ones already added, and leaves the outcome to the dialog
                        // buttons.
                        rationaleDialog.show(this);
                        return;
                    }
                }
            }

            // Marks the permission as asked, so that a later request can reach the dialog branch
            // above.
            sharedPreferences.edit().putBoolean("FirstReq_" + permission, false)
                    .apply();
        }

        String[] permissionArray = permissions.toArray(new String[]{});
        if (permissionArray != null && permissionArray.length > 0) {
            // Code 0 is the one onRequestPermissionsResult forwards to PermissionGuide.
            ActivityCompat.requestPermissions(this, permissionArray, 0);
        } else {
            finish();
        }
    }

    /**
     * Consumes every key, not only back, so the user cannot leave before a result is reported.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //禁止使用back键
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //禁止使用back键
        return true;
    }

    public static class RationaleDialog {
        private String title;
        private String content;

        public RationaleDialog(String title, String content) {
            this.title = title;
            this.content = content;
        }

        /**
         * Shows nothing when title or content is empty; the activity calls it only with both set,
         * as getPostGuideInfo ensures.
         */
        public void show(Activity activity) {
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                return;
            }

            final Dialog dialog = new Dialog(activity, R.style.taolive_permission_guide_dialog);
            // Not cancelable, so the user has to pick one of the two buttons.
            dialog.setCancelable(false);
            View view = LayoutInflater.from(activity).inflate(R.layout.dt_base_layout_permission_guide_activity, null);
            ((TextView) view.findViewById(R.id.tv_permission_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_permission_content)).setText(content);
            ((Button) view.findViewById(R.id.btn_permission_confirm)).setOnClickListener(v -> onConfirmClick(activity, dialog, v));
            ((Button) view.findViewById(R.id.btn_permission_cancel)).setOnClickListener(v -> onCancelClick(activity, dialog, v));
            dialog.setContentView(view);
            dialog.show();
        }

        /**
         * The dismiss is guarded and wrapped because the activity may already be finishing. The
         * request gets onConfirm, and the flag is cleared without polling the queue; queued
         * requests resume from onResume after the settings page returns.
         */
        private static void onConfirmClick(Activity activity, Dialog dialog, View v) {
            PermissionSettings.open(activity);
            try {
                if (!(activity.isFinishing() || activity.isDestroyed())) {
                    dialog.dismiss();
                }
            } catch (Throwable t) {
                // ignore
            }
            PermissionGuide.notifyConfirmed();
            PermissionGuide.requestInProgress = false;
        }

        /**
         * Reports onCancel, starts the next queued request and closes the activity.
         */
        private static void onCancelClick(Activity activity, Dialog dialog, View v) {
            try {
                if (!(activity.isFinishing() || activity.isDestroyed())) {
                    dialog.dismiss();
                }
            } catch (Throwable t) {
                // ignore
            }
            PermissionGuide.notifyCancelled();
            PermissionGuide.processNextRequest();
            activity.finish();
        }
    }
}
