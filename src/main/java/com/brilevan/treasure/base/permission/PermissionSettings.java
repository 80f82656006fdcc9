package com.brilevan.treasure.base.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the app's page in the system settings, where a permanently denied permission can be granted.
 * PermissionGuideActivity waits for request code 666 to know the user came back.
 */
public class PermissionSettings {

    public static final int REQUEST_CODE = 666;

    public static void open(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
