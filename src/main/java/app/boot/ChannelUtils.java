package app.boot;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel the package was built for, from the application's "channel" meta-data;
 * null when the package names none.
 */
class ChannelUtils {

    static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object channel = info.metaData.get("channel");
            return channel == null ? null : String.valueOf(channel);
        } catch (Throwable t) {
            AppLog.logError("ChannelUtils", "getChannel", t);
            return null;
        }
    }
}
