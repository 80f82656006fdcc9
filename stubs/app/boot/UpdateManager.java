package app.boot;

/**
 * Stand-in for the app update SDK's manager. There is no update server here: init keeps the
 * configuration and whether the check runs in the background, and the check finds no update.
 */
public class UpdateManager {

    private static final UpdateManager INSTANCE = new UpdateManager();

    private volatile UpdateConfig config;
    private volatile boolean background;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public void init(UpdateConfig config, boolean background) {
        this.config = config;
        this.background = background;
        AppLog.logInfo("UpdateManager", "init: group = " + config.group + ", ttid = " + config.ttid
                + ", check after " + config.delayedStartTime + " ms");
    }
}
