/*
 * Records the time it was constructed, then in attachBaseContext connects the shared AppContext
 * holder, the activity lifecycle tracker and a new Bootstrap. Later onCreate and onProvisioned
 * events are passed on to that Bootstrap. The Bootstrap is created only in attachBaseContext, so
 * the null checks in the later callbacks skip forwarding if that step never ran.
 */
package com.brilevan.treasure;

import android.content.Context;

import com.brilevan.treasure.base.app.AppLifecycleTracker;
import com.brilevan.treasure.base.app.BaseApplication;
import com.brilevan.treasure.base.app.ProvisionState;
import com.brilevan.treasure.boot.Bootstrap;

import app.boot.AppContext;
import app.boot.AppLog;

public class DtApplication extends BaseApplication implements ProvisionState.ProvisionListener {

    private static final String TAG = "DTApplication";
    private Bootstrap mBootStrap;
    private long mStartTime = 0;


    public DtApplication() {
        if (AppLog.debugEnabled) {
            AppLog.logDebug(TAG, "DTApplication constructor.");
        }
        // Set in the constructor, which runs before attachBaseContext, so getAppStartTime reports
        // a time earlier than any of the setup below.
        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.getInstance().attach(this);
        registerActivityLifecycleCallbacks(AppLifecycleTracker.getInstance());
        mBootStrap = new Bootstrap(base);
        mBootStrap.attach(this);
        if (AppLog.debugEnabled) {
            AppLog.logDebug(TAG, "attachBaseContext: this = " + this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mBootStrap != null) {
            mBootStrap.onAppCreate(this);
        }
    }

    @Override
    public void onProvisioned() {
        AppLog.logInfo(TAG, "onProvisioned: this = " + this);
        if (mBootStrap != null) {
            mBootStrap.onProvisioned(this);
        }
    }

    public long getAppStartTime() {
        return mStartTime;
    }

}
