package app.boot;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.taobao.monitor.impl.common.MonitorGlobal;

import java.util.HashMap;

/**
 * Entry of the app's performance monitors at start: the parameters they are started with; loads the
 * saved switches and starts GC tracking and, when sampled, the block watcher.
 */
public class ApmFacade {

    public static void init3(Application application) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("appVersion", AppContext.getInstance().getVersionName());
        p.put("appKey", AppInfo2.getAppKey());
        p.put("ttid", AppInfo2.getFullTtid());
        p.put("processName", ProcessUtils.getProcessName(application));
        p.put("speedFlag", "normal");
        MonitorGlobal.instance().setContext(application);
        ApmParamLoader.getInstance().init(application, p);
        new GcTracker().registerGcListener();
        if (BlockWatcher.enabled) {
            new Handler(Looper.getMainLooper()).post(BlockWatcher::start);
        }
        AppLog.logInfo("ApmFacade", "init3: " + p);
    }
}
