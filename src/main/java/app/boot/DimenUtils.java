package app.boot;

import android.content.res.Resources;

public class DimenUtils {
    /** dp to pixels with the display's density, rounded. */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
