/*
 * Registers a login broadcast receiver and turns login-success and logout broadcasts into numbered
 * events for one LoginListener. The owner BootListener's ready flag decides whether a success also
 * fires the one-time first notification.
 */
package com.brilevan.treasure.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;

/**
 * 登录广播注册
 */
class LoginBroadcastRegister {

    private BroadcastReceiver receiver;
    private BootListener owner;

    /**
     * loggedIn and loginSucceeded are set true on each login success; nothing here sets them back
     * to false, not even a logout.
     */
    public volatile boolean loggedIn = false;
    public boolean loginSucceeded = false;
    public volatile boolean notified = false;
    public LoginListener listener;

    LoginBroadcastRegister(BootListener owner) {
        this.owner = owner;
    }

    /**
     * 事件类型：1、2 登录成功，3 登出
     */
    public interface LoginListener {
        void onLoginEvent(int type);
    }

    /**
     * Enabling again reuses the same receiver and registers it again; disabling unregisters it and
     * drops it, so a later enable creates a new one.
     */
    public void setLoginReceiverEnabled(boolean enabled, Context context) {
        if (enabled) {
            if (receiver == null) {
                receiver = new LoginBroadcastReceiver();
            }
            LoginBroadcastHelper.registerLoginReceiver(context, receiver);
        } else {
            if (receiver != null) {
                LoginBroadcastHelper.unregisterLoginReceiver(context, receiver);
                receiver = null;
            }
        }
    }

    private class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Enum valueOf throws for a null action or a name that is not a LoginAction constant,
            // so such intents end the call with an exception.
            LoginAction loginAction = LoginAction.valueOf(intent.getAction());
            switch (loginAction) {
                case NOTIFY_LOGIN_SUCCESS:
                    loginSucceeded = true;
                    loggedIn = true;
                    // Before owner is ready, only event 2 fires. The first success after ready
                    // fires 1 and then 2; later successes fire only 2, because notified stays
                    // true.
                    if (owner.ready) {
                        if (!notified) {
                            notified = true;
                            if (null != listener) {
                                listener.onLoginEvent(1);
                            }
                        }
                    }

                    if (null != listener) {
                        listener.onLoginEvent(2);
                    }
                    break;
                case NOTIFY_LOGOUT:
                    if (null != listener) {
                        listener.onLoginEvent(3);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
