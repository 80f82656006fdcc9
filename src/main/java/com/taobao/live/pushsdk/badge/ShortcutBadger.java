package com.taobao.live.pushsdk.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Base for badge strategies. Subclasses only implement updateCount, and each one chooses which
 * thread does the work.
 */
abstract public class ShortcutBadger {

    protected final Context context;

    protected ShortcutBadger(Context context) {
        this.context = context;
    }

    /**
     * Return the current package name.
     */
    protected String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Return the launcher's Activity class name.
     */
    protected String getLauncherClassName() {
        // Returns an empty string, never null, when the package has no launch intent or that
        // intent has no component.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return "";
        }

        ComponentName componentName = launchIntent.getComponent();
        if (componentName == null) {
            return "";
        }

        return componentName.getClassName();
    }

    /**
     * Change the value displayed on the launch icon.
     *
     * @param count the number that will be displayed as the current badge number.
     */
    abstract public void updateCount(int count);
}
