package com.taobao.live.scan.util;

import android.os.Build;

/**
 * Whether the screen may draw under a transparent status bar (Android 5.0 and later).
 */
public class ImmersiveUtils {

    public static boolean isImmersiveEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
