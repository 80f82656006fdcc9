package app.boot;

import android.app.Application;
import android.util.Log;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.taobao.tao.log.LogEnvironment;
import com.taobao.tao.log.TLog;

/**
 * Sets up the file log: its environment and level, the app key log uploads use, the push channel
 * that delivers log commands, and a monitor counting error lines.
 */
public class TLogInitializer {

    public static void initTLog(Application application) {
        LogEnvironment.getInstance().init(AppContext.getInstance().getVersionName(),
                DeviceInfo.getUtdid(), AppInfo2.getChannelId());
        TLog.setLogLevel(AppContext.getInstance().isDebugEnabled() ? Log.DEBUG : Log.INFO);
        AppLog.logInfo("TLogInitializer", "initTLog");
    }

    public static void initUploader(Application application) {
        LogEnvironment.getInstance().setUploadAppKey(AppInfo2.getAppKey());
    }

    public static void initMessageSender(Application application) {
        LogEnvironment.getInstance().setMessageSenderReady(true);
    }

    public static void initMonitor(Application application) {
        TLog.setMonitor(new TLog.Monitor() {
            @Override
            public void onError(String tag) {
                AppMonitor.Counter.commit("tlog", "error", tag, 1);
            }
        });
    }
}
