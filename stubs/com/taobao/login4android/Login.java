// Stand-in for the sign-in SDK's session: one session kept in preferences, opened for an account
// the user gave and closed on logout, each change sent as the broadcasts the app listens for.
package com.taobao.login4android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ali.user.mobile.service.NumberAuthService;
import com.ali.user.mobile.service.ServiceFactory;
import com.taobao.login4android.broadcast.LoginAction;

import java.util.Map;
import java.util.UUID;

public class Login {

    public static final String ACTION_SUCCESS = "com.ali.user.sdk.login.SUCCESS";
    public static final String ACTION_FAIL = "com.ali.user.sdk.login.FAIL";
    public static final String ACTION_NETWORK_ERROR = "com.ali.user.sdk.login.NETWORK_ERROR";
    public static final String ACTION_CANCEL = "com.ali.user.sdk.login.CANCEL";

    /** The SDK's own login page, opened by login(true). */
    static final String LOGIN_ACTIVITY = "com.ali.user.mobile.login.ui.UserTransparentLoginActivity";

    private static final String SP_SESSION = "login4android_session";
    private static final String SP_ACCOUNTS = "login4android_accounts";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_NICK = "nick";
    private static final String KEY_SID = "sid";
    private static final String KEY_NEXT_ID = "_next_id";
    private static final long FIRST_USER_ID = 1000001L;

    private static Context sContext;
    private static String sUserId;
    private static String sNick;
    private static String sSid;

    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences sp = sContext.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
        sUserId = sp.getString(KEY_USER_ID, null);
        sNick = sp.getString(KEY_NICK, null);
        sSid = sp.getString(KEY_SID, null);
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static synchronized String getUserId() {
        return sUserId;
    }

    public static synchronized String getNick() {
        return sNick;
    }

    public static synchronized boolean checkSessionValid() {
        return !TextUtils.isEmpty(sUserId) && !TextUtils.isEmpty(sSid);
    }

    /**
     * A valid session is announced again; otherwise showLoginUI opens the login page (with the SIM's
     * masked number when the number-auth stand-in has one), and a login
     * without UI fails (there is no stored credential to sign in with).
     */
    public static void login(boolean showLoginUI) {
        if (checkSessionValid()) {
            sendLoginBroadcasts(LoginAction.NOTIFY_LOGIN_SUCCESS, ACTION_SUCCESS);
        } else if (showLoginUI && sContext != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(sContext.getPackageName(), LOGIN_ACTIVITY));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NumberAuthService numberAuth = ServiceFactory.getService(NumberAuthService.class);
            Map<String, String> authInfo = numberAuth == null ? null : numberAuth.getAuthInfoMap();
            if (authInfo != null && authInfo.get("number") != null) {
                // the SIM's number goes along so that the login page can offer one-key login
                intent.putExtra("number", authInfo.get("number"));
            }
            sContext.startActivity(intent);
        } else {
            sendLocalBroadcast(new Intent(ACTION_FAIL));
        }
    }

    /**
     * Opens a session for the account the user signed in with. An account keeps the user id it
     * got on its first login.
     */
    public static void loginWithAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            loginFail();
            return;
        }
        synchronized (Login.class) {
            String userId = userIdOf(account);
            sUserId = userId;
            sNick = account;
            sSid = UUID.randomUUID().toString().replace("-", "");
            if (sContext != null) {
                sContext.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE).edit()
                        .putString(KEY_USER_ID, sUserId).putString(KEY_NICK, sNick).putString(KEY_SID, sSid).apply();
            }
        }
        sendLoginBroadcasts(LoginAction.NOTIFY_LOGIN_SUCCESS, ACTION_SUCCESS);
    }

    public static void loginFail() {
        sendLocalBroadcast(new Intent(ACTION_FAIL));
    }

    public static void logout() {
        synchronized (Login.class) {
            sUserId = null;
            sNick = null;
            sSid = null;
            if (sContext != null) {
                sContext.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE).edit().clear().apply();
            }
        }
        sendLoginBroadcasts(LoginAction.NOTIFY_LOGOUT, null);
    }

    private static String userIdOf(String account) {
        if (sContext == null) {
            return String.valueOf(FIRST_USER_ID + Math.abs((long) account.hashCode()));
        }
        SharedPreferences sp = sContext.getSharedPreferences(SP_ACCOUNTS, Context.MODE_PRIVATE);
        String userId = sp.getString(account, null);
        if (userId == null) {
            long next = sp.getLong(KEY_NEXT_ID, FIRST_USER_ID);
            userId = String.valueOf(next);
            sp.edit().putString(account, userId).putLong(KEY_NEXT_ID, next + 1).apply();
        }
        return userId;
    }

    /** Sends the action's name as a broadcast, and the local SDK broadcast if one is given. */
    static void sendLoginBroadcasts(LoginAction action, String localAction) {
        Context context = sContext;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action.name());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        if (localAction != null) {
            sendLocalBroadcast(new Intent(localAction));
        }
    }

    static void sendLocalBroadcast(Intent intent) {
        Context context = sContext;
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
