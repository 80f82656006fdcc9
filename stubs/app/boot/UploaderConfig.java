package app.boot;

import android.content.Context;

/**
 * Stand-in for the uploader SDK's configuration: the environment mode uploads go to.
 */
public class UploaderConfig {

    private final Context context;
    private int envMode;

    public UploaderConfig(Context context) {
        this.context = context;
    }

    public void setEnvMode(int envMode) {
        this.envMode = envMode;
    }
}
