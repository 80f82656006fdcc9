// Stand-in for the native-library loader's context: the app it runs in (set by init), its version,
// the directories patches live in (under the app's files dir) and a background executor; being
// switched on is logged.
package com.taobao.soloader;

import android.app.Application;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class SoLoaderContext {
    private static final SoLoaderContext INSTANCE = new SoLoaderContext();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "soloader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile Application application;

    public static SoLoaderContext getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /** The app's version name; "" before init or when unknown. */
    public String getAppVersion() {
        if (application == null) {
            return "";
        }
        try {
            String name = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getRootDir() {
        return application == null ? null : application.getFilesDir().getAbsolutePath();
    }

    public String getSoCacheDir() {
        return dir("so_cache");
    }

    public String getLocalSoDir() {
        return dir("so_local");
    }

    private String dir(String name) {
        if (application == null) {
            return null;
        }
        File dir = new File(application.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** When true, local patches are expected to be in the cache dir already; never here. */
    public boolean isCopySkipped() {
        return false;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void onSwitchOn() {
        SoLog.logInfo("soLoader switched on");
    }
}
