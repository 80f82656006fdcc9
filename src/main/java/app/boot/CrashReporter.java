package app.boot;

import android.app.Application;

import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.brilevan.treasure.base.login.LoginFacade;

/**
 * The app's crash reporting: enabled at start with the app key and version; the reports carry the
 * signed-in user, or none after a logout.
 */
public class CrashReporter {

    public static void initCrashReporter(Application application) {
        MotuCrashReporter.getInstance().enable(application, AppInfo2.getAppKey(),
                AppContext.getInstance().getVersionName());
        setUserNick2();
    }

    public static void setUserNick2() {
        LoginFacade login = LoginFacade.getInstance();
        MotuCrashReporter.getInstance().setUserNick(login.isLogin() ? login.getUserId() : "");
    }
}
