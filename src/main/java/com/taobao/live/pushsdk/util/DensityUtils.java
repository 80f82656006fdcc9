package com.taobao.live.pushsdk.util;

import android.content.Context;

public class DensityUtils {

    /** dp to pixels, rounded: 8dp at density 3 gives 24. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
