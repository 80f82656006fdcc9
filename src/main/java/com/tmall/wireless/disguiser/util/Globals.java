package com.tmall.wireless.disguiser.util;

import android.app.Application;

/**
 * The application the kit runs in: the process's current application.
 */
public class Globals {

    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
