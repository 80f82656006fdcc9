/*
 * Builds an UpdateConfig from the tracking id, app name, icon and fixed settings, then hands it to
 * UpdateManager to start update checking, with the splash activity put in the static
 * blackDialogActivity list.
 */
package app.boot;

import android.app.Application;
import android.support.annotation.NonNull;

import com.brilevan.treasure.R;

import java.util.ArrayList;

public class AppUpdateHelper {
	public static void checkAppUpdate(@NonNull Application application) {
		if (AppLog.debugEnabled) {
			AppLog.logDebug("AppUpdaterUtils", "checkAppUpdate: application = " + application);
		}
		/**
		 * 检查App更新
		 */
		UpdateConfig config = new UpdateConfig(application);
		config.ttid = AppInfo2.getFullTtid();
		config.appName = application.getString(R.string.dt_common_app_name);
		config.logoResourceId = R.drawable.dt_app_icon;
		// Milliseconds, so the start is delayed by 5 s.
		config.delayedStartTime = 5000;// 5s
		config.popDialogBeforeInstall = true;
		config.group = "brilevan_treasure_Android";
		ArrayList<String> blackList = new ArrayList<>();
		blackList.add("com.diaotao.treasure.splash.SplashActivity");
		// Static field, so this list applies to every UpdateConfig, not only this instance.
		UpdateConfig.blackDialogActivity = blackList;
		UpdateManager.getInstance().init(config, false);
	}
}
