/*
 * Wraps the sign-in SDK's static Login calls behind one process-wide instance. init has to run
 * first: it initializes the SDK, gives its data provider the app key and TTID, then registers a
 * broadcast receiver on the application. That receiver turns the SDK's login-success and logout
 * broadcasts into onLogin and onLogout calls on every registered listener, and only logs any other
 * action. The remaining methods pass straight through to Login.
 */
package com.brilevan.treasure.base.login;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;

import java.util.concurrent.CopyOnWriteArrayList;

import app.boot.AppInfo2;
import app.boot.AppLog;

/**
 * The app's entry to the sign-in SDK: the session, login and logout, and listeners told on the
 * SDK's login success and logout broadcasts.
 */
public class LoginFacade {

    private static final String TAG = "LoginFacade";
    private static final LoginFacade INSTANCE = new LoginFacade();

    /**
     * Copy-on-write, so a listener can register or unregister while a broadcast is looping over
     * the list; the loop works on a snapshot.
     */
    private final CopyOnWriteArrayList<LoginListener> listeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver;
    private Application registeredOn;

    public static LoginFacade getInstance() {
        return INSTANCE;
    }

    public static void init(Application application) {
        Login.init(application);
        DataProviderFactory.getDataProvider().setAppkey(AppInfo2.getAppKey());
        DataProviderFactory.getDataProvider().setTTID(AppInfo2.getFullTtid());
        INSTANCE.registerReceiver(application);
    }

    private synchronized void registerReceiver(Application application) {
        // A second init with the same application skips registration, so listeners are not told
        // twice for one broadcast; a different application gets a new receiver.
        if (receiver != null && registeredOn == application) {
            return;
        }
        registeredOn = application;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                AppLog.logInfo(TAG, "onReceive: action = " + action + ", userId = " + getUserId());
                // The action is compared with the enum constant's name, so the broadcast action
                // string has to equal NOTIFY_LOGIN_SUCCESS or NOTIFY_LOGOUT exactly.
                if (LoginAction.NOTIFY_LOGIN_SUCCESS.name().equals(action)) {
                    for (LoginListener listener : listeners) {
                        listener.onLogin();
                    }
                } else if (LoginAction.NOTIFY_LOGOUT.name().equals(action)) {
                    for (LoginListener listener : listeners) {
                        listener.onLogout();
                    }
                }
            }
        };
        LoginBroadcastHelper.registerLoginReceiver(application, receiver);
    }

    public String getUserId() {
        return Login.getUserId();
    }

    public boolean isLogin() {
        return Login.checkSessionValid();
    }

    public void login(boolean showUi) {
        Login.login(showUi);
    }

    public void logout() {
        Login.logout();
    }

    public void registerLoginListener(LoginListener listener) {
        if (listener != null) {
            // addIfAbsent drops duplicates, so a listener registered twice is told once per
            // broadcast; null is ignored.
            listeners.addIfAbsent(listener);
        }
    }

    public void unregisterLoginListener(LoginListener listener) {
        listeners.remove(listener);
    }
}
