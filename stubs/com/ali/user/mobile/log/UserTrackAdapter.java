// Stand-in for the sign-in SDK's tracking: hands events to the analytics stand-in.
package com.ali.user.mobile.log;

import android.app.Activity;

import app.boot.UtTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UserTrackAdapter {

    public static void sendUT(String event) {
        UtTracker.sendCustomHit("login", event, null, null, null);
    }

    public static void sendUT(String page, String event) {
        UtTracker.sendCustomHit(page, event, null, null, null);
    }

    public static void sendUT(String page, String event, String arg1, String arg2, Properties properties) {
        Map<String, String> args = new HashMap<String, String>();
        if (properties != null) {
            for (String name : properties.stringPropertyNames()) {
                args.put(name, properties.getProperty(name));
            }
        }
        UtTracker.sendCustomHit(page, event, arg1, arg2, args);
    }

    public static void sendControlUT(String page, String control) {
        UtTracker.sendControlHit(page, control, null);
    }

    public static void sendControlUT(String page, String control, String type) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("type", type);
        UtTracker.sendControlHit(page, control, args);
    }

    public static void sendControlUT(String page, String control, String arg1, String type, Map<String, String> args) {
        Map<String, String> all = args == null ? new HashMap<String, String>() : new HashMap<String, String>(args);
        all.put("type", type);
        UtTracker.sendControlHit(page, control, all);
    }

    public static void pageDisAppear(Activity activity) {
    }
}
