/*
 * Starts push delivery once for the application. It sets the environment, names
 * TaobaoIntentService as the message receiver, registers with the app key and ttid, then adds the
 * channel for the device brand and starts PushSdk. Any throwable along the way is logged and stops
 * the remaining steps, so a failed register call also skips vendor channels and PushSdk. The
 * register callbacks only log in debug builds.
 */
package com.brilevan.treasure.base.push;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;
import com.taobao.live.pushsdk.PushSdk;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

import app.boot.AppContext;
import app.boot.AppInfo2;
import app.boot.AppLog;

/**
 * Agoo 推送初始化
 */
public class PushManager {
  /**
   * 注册推送
   */
  public static void init(@NonNull Application application) {
    AppLog.logInfo("PushManager", "initAgoo.");
    try {
      TaobaoRegister.setEnv(application, AppInfo2.getEnvMode());
      // Messages arrive at TaobaoIntentService, which either hands them to PushSdk or builds the
      // notification itself.
      TaobaoRegister.setAgooMsgReceiveService(TaobaoIntentService.class.getCanonicalName());


      // The result comes back asynchronously, and the callbacks only log it.
      TaobaoRegister.register(application, "default", AppInfo2.getAppKey(), "", AppInfo2.getFullTtid(), new IRegister() {
        @Override
        public void onSuccess(String deviceToken) {
          if (AppLog.debugEnabled) {
            AppLog.logDebug("PushManager", "register success: s = " + deviceToken);
          }
        }

        @Override
        public void onFailure(String errorCode, String errorMsg) {
          if (AppLog.debugEnabled) {
            AppLog.logDebug("PushManager", "register fail: s = " + errorCode + ", s1 = " + errorMsg);
          }
        }
      });

      // Runs only after register returns without throwing.
      registerVendorPush(application);
      PushSdk.getInstance().init(application);

    } catch (Throwable throwable) {
      AppLog.logError("PushManager", "init Agoo fail, ", throwable);
    }
  }

  /**
   * Picks one vendor channel from Build.BRAND, compared case-insensitively. Brands not listed get
   * no vendor channel.
   */
  private static void registerVendorPush(@NonNull Context application) {
    String brand = Build.BRAND;
    if ("huawei".equalsIgnoreCase(brand) || "honor".equalsIgnoreCase(brand)) {
      // Huawei and Honor register through a post to the main looper, so it runs later on the main
      // thread using the application from AppContext.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              HuaWeiRegister.register(AppContext.getInstance().getApplication());
            }
          });
    } else if ("xiaomi".equalsIgnoreCase(brand)) {
      MiPushRegistar.register(application, "YOUR_MIPUSH_APP_ID",
          "YOUR_MIPUSH_APP_KEY");
    } else if ("oppo".equalsIgnoreCase(brand)) {
      OppoRegister.register(application, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
    } else if ("vivo".equalsIgnoreCase(brand)) {
      VivoRegister.register(application);
    }
  }
}
