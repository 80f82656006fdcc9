package app.boot;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Page lists of the visibility algorithms, kept as comma-separated page names in the "apm"
 * preferences beside the switches: "specific_view_area_pages", "shadow_pages", "canvas_pages", and
 * "shadow_disabled_pages" for shadow pages measured without the shadow.
 */
public class PageUrlMatcher {

    public static boolean matchesSpecificView(String pageName) {
        return listed("specific_view_area_pages", pageName);
    }

    public static boolean matchesShadow(String pageName) {
        return listed("shadow_pages", pageName);
    }

    public static boolean isShadowEnabled(String pageName) {
        return !listed("shadow_disabled_pages", pageName);
    }

    public static boolean matchesCanvas(String pageName) {
        return listed("canvas_pages", pageName);
    }

    private static boolean listed(String key, String pageName) {
        Context context = AppContextHolder.getContext();
        if (context == null || TextUtils.isEmpty(pageName)) {
            return false;
        }
        String pages = context.getSharedPreferences("apm", Context.MODE_PRIVATE).getString(key, "");
        return Arrays.asList(pages.split(",")).contains(pageName);
    }
}
