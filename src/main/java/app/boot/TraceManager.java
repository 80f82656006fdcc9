/*
 * Holds the single trace manager that configures GodeyeController once and forwards reporters and
 * messages to it.
 */
package app.boot;

import android.app.Application;

import com.taobao.tao.log.LogEnvironment;
import com.taobao.tao.log.godeye.core.control.GodeyeController;

import java.util.concurrent.atomic.AtomicBoolean;

public class TraceManager {
    AtomicBoolean initialized = new AtomicBoolean(false);
    public LogConfig config = null;


    private TraceManager() {
    }

    private static class Holder {
        private static TraceManager INSTANCE = new TraceManager();
    }

    /**
     * The nested holder creates the instance on first access.
     */
    public static synchronized TraceManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Application application, LogConfig config) {
        if (config == null) {
            config = new LogConfig();
        }

        // The channel test comes first, so a call with a non-matching channel leaves the flag
        // unset and a later matching call can still initialize; only the first matching call
        // applies its config.
        if (LogEnvironment.getInstance().getChannel().equals(config.channel) && initialized.compareAndSet(false, true)) {
            this.config = config;
            String endpoint = this.config.endpoint;
            String secret = this.config.secret;
            String appName = this.config.appName;
            GodeyeController.getInstance().separator = this.config.separator;
            GodeyeController.getInstance().init(application, appName, endpoint);
            GodeyeController.getInstance().setSecret(secret);
        }

    }

    public void registerListener(String linkid, TraceReporter listener) {
        if (linkid == null || listener == null)
            return;

        // A later registration under the same link id replaces the earlier reporter in the
        // controller's map.
        GodeyeController.getInstance().reporters.put(linkid, listener);
    }

    public boolean handle(TraceMessage event) {
        return GodeyeController.getInstance().handle(event);
    }

}
