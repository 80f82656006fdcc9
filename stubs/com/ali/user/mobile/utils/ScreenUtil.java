// Stand-in for the sign-in SDK's screen helper.
package com.ali.user.mobile.utils;

import android.content.Context;

public class ScreenUtil {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
