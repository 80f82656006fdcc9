/*
 * Static accessors for app identity and environment: fixed names, an auth tag built from the app
 * key, a channel-based tracking id, the environment mode from the local data store, and checks on
 * installed packages, build-config fields and running tasks. Channel ids come from ChannelUtils on
 * the shared app context and fall back to a fixed default when empty; getFullTtid adds the version
 * name. Nothing is cached, so each call reads its source again.
 */
package app.boot;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import mtopsdk.mtop.domain.EnvModeEnum;

public class AppInfo2 {
	public static final String APP_NAME = "DIANTAOTREASURE";
	public static final String MAIN_PROCESS_NAME = "com.brilevan.treasure";
	public static final String DEFAULT_PACKAGE_NAME = "com.brilevan.treasure";

	public static String getAuthTag() {
		// Appends "@android" to the key, so a key "abc" gives "abc@android".
		return getAppKey().concat("@android");
	}

	public static String getChannelId() {
		String channel = ChannelUtils.getChannel(AppContext.getInstance().getContext());
		if (TextUtils.isEmpty(channel)) {
			channel = "700606";
		}
		return channel;
	}

	public static String getFullTtid() {
		String channel = ChannelUtils.getChannel(AppContext.getInstance().getContext());
		if (TextUtils.isEmpty(channel)) {
			channel = "700606";
		}
		return channel + "@brilevan_treasure_android_" + AppContext.getInstance().getVersionName();
	}

	public static String getAppKey() {
		return "YOUR_APP_KEY";
	}

	public static int getEnvMode() {
		// Falls back to the online mode when the "seg_dev_kit"/"env" entry was never written;
		// WindVaneFacade maps this int onto its own environment enum.
		return DataStore.getInt("seg_dev_kit", "env", EnvModeEnum.ONLINE.getEnvMode());
	}

	public static boolean isTaobaoInstalled(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Flag 0 requests no extra package details, since only package names are compared below.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.taobao.taobao")) {//手机中只要安装了淘宝的包名，就认为淘宝客户端已安装。
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isAlipayInstalled(Context context) {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent it = new Intent("android.intent.action.VIEW", uri);
		// Asks the package manager whether any installed activity handles a VIEW intent for this
		// URI scheme; no such activity gives null and so false.
		ComponentName componentName = it.resolveActivity(context.getPackageManager());
		return componentName != null;
	}

	public static Object getBuildConfigValue(String fieldNamme) {
		try {
			// The field is static, so the target object is null; any failure, such as a missing
			// class or field, yields null, which callers cannot tell apart from a field that holds
			// null.
			return ReflectUtils.getFieldValue("com.brilevan.treasure.BuildConfig", fieldNamme, null);
		} catch (Throwable throwable) {
			return null;
		}
	}

	public static boolean isActivityOnTop(Context context, String name) {
		ActivityManager m = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 100 tasks and matches when the class name is the top or base
		// activity of any one of them.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = m.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
			if (info.topActivity.getClassName().equals(name) || info.baseActivity.getClassName().equals(name))
				return true;
		}
		return false;
	}
}
