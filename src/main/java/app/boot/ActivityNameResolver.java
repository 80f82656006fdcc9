package app.boot;

import android.app.Activity;

public class ActivityNameResolver {
    /** The activity's class name, "" for none. */
    public static String resolve(Activity activity) {
        return activity == null ? "" : activity.getClass().getName();
    }
}
