// Stand-in for the APM SDK's activity tracker: answers with the top activity the app's own lifecycle
// tracker keeps in AppContext.
package com.taobao.application.common.impl;

import android.app.Activity;

import app.boot.AppContext;

public class ActivityTracker {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /** Null until an activity has been resumed, or once it is collected. */
    public Activity getTopActivity() {
        return AppContext.getInstance().getTopActivity();
    }
}
