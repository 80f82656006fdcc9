package app.boot;

import android.app.Application;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;

/**
 * Makes sure the security guard is up before the login setup that follows it: opens the manager
 * and its device id component, which sign-in requests need.
 */
public class SecurityInitializer {

    public static void init(Application application) {
        try {
            SecurityGuardManager.getInstance(application).getUMIDComp();
            AppLog.logInfo("SecurityInitializer", "init: security guard ready");
        } catch (SecException e) {
            AppLog.logError("SecurityInitializer", "init: security guard failed", e);
        }
    }
}
