/*
 * Holds the Application passed to attach and answers questions about it: the package's version
 * name, and whether this is a debug build or a debuggable package. It also keeps the latest top
 * activity through a weak reference, so holding it does not keep a finished activity in memory.
 */
package app.boot;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.brilevan.treasure.BuildConfig;
import com.brilevan.treasure.base.app.ProvisionState;

import java.lang.ref.WeakReference;

/**
 * The process-wide application context, attached once from the application's attachBaseContext.
 */
public class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private Application application;
    private WeakReference<Activity> topActivity;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public void attach(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public String getVersionName() {
        try {
            // Any exception, including the NullPointerException from a call before attach, falls
            // back to the build-time version name.
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public boolean isDebuggable() {
        // False before attach. Otherwise it tests the FLAG_DEBUGGABLE bit of the installed
        // package, which can differ from the build's DEBUG constant.
        return application != null
                && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isDebugEnabled() {
        return isDebug() || isDebuggable();
    }

    public void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    public Activity getTopActivity() {
        // Null when no activity was set or the set one has been garbage-collected.
        return topActivity == null ? null : topActivity.get();
    }

    public void markProvisioned() {
        ProvisionState.setProvisioned(true);
    }

    public static String getMainActivity() {
        return "com.brilevan.treasure.home.HomeActivity";
    }
}
