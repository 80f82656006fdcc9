/*
 * Looks up an installed package's version name through the shared application context, returning
 * an empty string instead of failing.
 */
package app.boot;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtil {

    private static final String TAG = "h";

    public static String getVersionName(String pkgName) {
        Context context = AppContextHolder.getContext();
        // With no context there is no PackageManager to ask, so an empty string is returned.
        if (context == null) {
            return "";
        } else {
            try {
                PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(pkgName, 0);
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.errorOnly(TAG, "getVersion NameNotFoundException : " + e.getMessage());
            } catch (Exception e) {
                LogUtil.errorOnly(TAG, "getVersion: " + e.getMessage());
            } catch (Throwable e) {
                LogUtil.errorOnly(TAG, "throwable");
            }
        }
        return "";
    }
}
