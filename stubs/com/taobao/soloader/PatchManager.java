// Stand-in for the native-library loader's patch manager: where a patch of an app version lives
// (<root>/dir_soLoader/<app version>/<patch version>), the running app version, and the config store
// kept for the app the loader context was started with.
package com.taobao.soloader;

import android.app.Application;

import java.io.File;

import app.boot.OrangeConfigStore;

public final class PatchManager {
    private static final PatchManager INSTANCE = new PatchManager();

    private OrangeConfigStore configStore;
    private Application storeApp;

    public static PatchManager getInstance() {
        return INSTANCE;
    }

    public String getPatchDir(String baseVersion, String patchVersion) {
        String root = SoLoaderContext.getInstance().getRootDir();
        if (root == null) {
            return null;
        }
        File dir = new File(root, "dir_soLoader" + File.separator + baseVersion + File.separator + patchVersion);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getAppVersion() {
        return SoLoaderContext.getInstance().getAppVersion();
    }

    /** Null until the loader context has an app; made anew when the context gets another app. */
    public synchronized OrangeConfigStore getConfigStore() {
        Application app = SoLoaderContext.getInstance().getApplication();
        if (app != null && app != storeApp) {
            configStore = new OrangeConfigStore(app);
            storeApp = app;
        }
        return app == null ? null : configStore;
    }
}
