// Stand-in for the web container SDK's entry point: keeps the environment and init parameters the
// app sets before any web view is created.
package android.taobao.windvane;

import android.app.Application;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.e;
import android.taobao.windvane.util.m;

public class WindVaneSDK {

    private static volatile EnvEnum envMode = EnvEnum.ONLINE;
    private static volatile Application application;
    private static volatile e params;

    public static void openLog(boolean open) {
        m.a(open);
    }

    public static void setEnvMode(EnvEnum env) {
        envMode = env;
    }

    public static void init(Application app, e initParams) {
        application = app;
        params = initParams;
        m.log(android.util.Log.INFO, "WindVaneSDK", "init: env = " + envMode + ", appKey = " + (initParams == null ? null : initParams.e));
    }
}
