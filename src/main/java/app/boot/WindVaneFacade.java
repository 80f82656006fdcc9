/*
 * One-time setup of the WindVane web container: picks its environment from AppInfo2's stored mode,
 * fills its init parameters from app identity, then initializes the SDK and registers the web
 * client, package-app config, crash listener and file provider authority. init4 is synchronized
 * and guarded by a flag set only at the very end, so concurrent calls wait, later calls return at
 * once, and a call that throws leaves the flag false so the next call repeats everything.
 */
package app.boot;

import android.app.Application;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.EnvEnum;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.brilevan.treasure.base.permission.PermissionGuide;
import com.brilevan.treasure.base.service.ServiceContext;

import mtopsdk.mtop.domain.EnvModeEnum;

public class WindVaneFacade {
	private static volatile boolean initialized = false;

	public static synchronized void init4(@NonNull final Application application) {
		AppLog.logInfo("WindWaneFacade", "initWindWane: sInited = " + initialized);
		if (initialized) {
			return;
		}
		long start = SystemClock.elapsedRealtime();
		android.taobao.windvane.extra.uc.h.a(1);
		android.taobao.windvane.extra.uc.h.b(2);

		WindVaneSDK.openLog(true);
		android.taobao.windvane.util.m.a(new TLogAdapter2());
		// Prepare mode maps to PRE, test mode to DAILY, and any other value, online included,
		// stays ONLINE.
		int envIndex = AppInfo2.getEnvMode();
		EnvEnum envEnum = EnvEnum.ONLINE;
		if (envIndex == EnvModeEnum.PREPARE.getEnvMode()) {
			envEnum = EnvEnum.PRE;// 预发
		} else if (envIndex == EnvModeEnum.TEST.getEnvMode()) {
			envEnum = EnvEnum.DAILY;// 测试
		}
		WindVaneSDK.setEnvMode(envEnum);

		android.taobao.windvane.config.e params = new android.taobao.windvane.config.e();
		// Both values are empty strings when READ_PHONE_STATE is denied; otherwise each comes from
		// a call on the application.
		params.b = PermissionGuide.isPermissionDenied("android.permission.READ_PHONE_STATE") ? "" : android.taobao.windvane.util.i.a(application);
		params.c = PermissionGuide.isPermissionDenied("android.permission.READ_PHONE_STATE") ? "" : android.taobao.windvane.util.i.b(application);
		params.e = AppInfo2.getAppKey();
		params.a = AppInfo2.getFullTtid() + " A2U/x";
		params.g = AppInfo2.APP_NAME;
		params.h = AppContext.getInstance().getVersionName();
		// Debuggable and release builds pass different key arrays.
		if (AppContext.getInstance().isDebuggable()) {
			params.i = new String[]{"YOUR_DEBUG_KEY"};
		} else {
			params.i = new String[]{"YOUR_RELEASE_KEY"};
		}
		android.taobao.windvane.config.c appInfo = new android.taobao.windvane.config.c();
		appInfo.a = "dt_treasure_android";
		appInfo.b = "YOUR_APP_SECRET";
		params.j = appInfo;
		/*初始化*/
		WindVaneSDK.init(application, params);
		// Runs right after SDK init, before the web client and package-app registration.
		warmUpServices();
		android.taobao.windvane.webview.d.a(new WindVaneWebClient());
		android.taobao.windvane.packageapp.g.registerWvPackageAppConfig(new android.taobao.windvane.packageapp.b());
		android.taobao.windvane.packageapp.d.getInstance().init(application, true);
		HybridAppInitializer.getInstance().init(application);
		MotuCrashReporter.getInstance().setCrashCaughtListener(new CrashListener());
		android.taobao.windvane.file.c.a("com.brilevan.treasure.fileprovider");
		if (AppContext.getInstance().isDebuggable()) {
			// Debug tools are set up only in debuggable builds.
			DebugTools.init();
		}
		// Cost is the elapsedRealtime difference since start, in milliseconds.
		AppLog.logInfo("WindWaneFacade", "initWindWane: envIndex = " + envIndex + ", cost = " + (SystemClock.elapsedRealtime() - start) + "ms.");
		// Set last, so only a completed init makes later calls return early.
		initialized = true;
	}

	public static void warmUpServices() {
		WarmUpService warmUpService = ServiceContext.getInstance().getService(WarmUpService.class);
		// There is no null check: if getService returns null, this call throws and init4 stops
		// before setting initialized.
		warmUpService.warmUp();
	}
}
