package com.brilevan.treasure.base.network.accs;

import android.app.Application;

import com.brilevan.treasure.base.login.LoginFacade;
import com.taobao.accs.AccsChannel;

import app.boot.AppInfo2;
import app.boot.AppLog;

/**
 * The push long-connection channel of the app: set up with the app key at start, connected in
 * the background, refreshed with the user after a login, and closed after a logout.
 */
public class AccsHelper {

    private static final String TAG = "AccsHelper";

    public static void setup(Application application) {
        AccsChannel.getInstance().configure(application, AppInfo2.getAppKey(), AppInfo2.getEnvMode());
        AppLog.logInfo(TAG, "setup: state = " + AccsChannel.getInstance().getState());
    }

    /**
     * Connect runs in the tail group, which does not wait for the head group's setup: it sets the
     * channel up itself when setup has not run yet.
     */
    public static void connect(Application application) {
        if (AccsChannel.getInstance().getState() == AccsChannel.State.IDLE) {
            setup(application);
        }
        boolean connected = AccsChannel.getInstance().connect();
        AppLog.logInfo(TAG, "connect: connected = " + connected);
    }

    /**
     * Reconnects if the channel was closed and binds the signed-in user.
     */
    public static void refresh(Application application) {
        AccsChannel channel = AccsChannel.getInstance();
        if (channel.getState() != AccsChannel.State.CONNECTED) {
            channel.connect();
        }
        String userId = LoginFacade.getInstance().isLogin() ? LoginFacade.getInstance().getUserId() : null;
        boolean bound = channel.bindUser(userId);
        AppLog.logInfo(TAG, "refresh: user = " + userId + ", bound = " + bound);
    }

    public static void disconnect(Application application) {
        AccsChannel.getInstance().close();
        AppLog.logInfo(TAG, "disconnect: state = " + AccsChannel.getInstance().getState());
    }
}
