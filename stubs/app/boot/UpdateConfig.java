package app.boot;

import android.app.Application;

import java.util.List;

/**
 * Stand-in for the app update SDK's configuration: who asks for updates, how the update is shown,
 * and the activities over which no update dialog may appear.
 */
public class UpdateConfig {

    public static List<String> blackDialogActivity;

    public final Application application;
    public String ttid;
    public String appName;
    public int logoResourceId;
    public long delayedStartTime;
    public boolean popDialogBeforeInstall;
    public String group;

    public UpdateConfig(Application application) {
        this.application = application;
    }
}
