// Stand-in for the sign-in SDK's remembered accounts: kept in preferences, one entry per user,
// the last one used first in line.
package com.ali.user.mobile.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.LoginHistory;
import com.alibaba.fastjson.JSON;

public class SecurityGuardManagerWraper {

    private static final String FILE = "aliuser_login_history";
    private static final String KEY = "history";

    private static SharedPreferences prefs() {
        Context context = DataProviderFactory.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized LoginHistory getLoginHistory() {
        SharedPreferences sp = prefs();
        String data = sp == null ? null : sp.getString(KEY, null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return JSON.parseObject(data, LoginHistory.class);
    }

    public static synchronized HistoryAccount findHistoryAccount(long userId) {
        LoginHistory history = getLoginHistory();
        if (history == null || history.accountHistory == null) {
            return null;
        }
        for (HistoryAccount account : history.accountHistory) {
            if (account.userId == userId) {
                return account;
            }
        }
        return null;
    }

    /** Puts the account in place of its older entry and makes it the last one used. */
    public static synchronized void saveHistoryAccount(HistoryAccount account) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        LoginHistory history = getLoginHistory();
        if (history == null) {
            history = new LoginHistory();
        }
        for (int i = history.accountHistory.size() - 1; i >= 0; i--) {
            if (history.accountHistory.get(i).userId == account.userId) {
                history.accountHistory.remove(i);
            }
        }
        history.accountHistory.add(account);
        history.index = history.accountHistory.size() - 1;
        sp.edit().putString(KEY, JSON.toJSONString(history)).apply();
    }
}
