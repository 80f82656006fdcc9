package com.tmall.wireless.disguiser.util;

import android.app.Application;

/**
 * The application the kit runs in: the one set here, else the process's current application.
 */
public class Globals {
    private static volatile Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        if (application != null) {
            return application;
        }
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
