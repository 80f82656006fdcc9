package com.mobile.auth;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identifier of the terminal info.
 */
public class SystemInfoUtils {

    /**
     * The device's ANDROID_ID.
     */
    public static String getIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
