// Stand-in for the sign-in SDK's login result handling: opens the session for the signed-in
// account, remembers the account and the way it signed in.
package com.ali.user.mobile.base.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.security.SecurityGuardManagerWraper;
import com.ali.user.mobile.utils.SharedPreferencesUtil;
import com.taobao.login4android.Login;

public class LoginDataHelper {

    public static void processLoginReturnData(boolean saveHistory, LoginReturnData data, LoginParam param, String from) {
        if (data == null || TextUtils.isEmpty(data.loginId)) {
            Login.loginFail();
            return;
        }
        String source = param == null ? null : param.loginSourceType;
        Context context = DataProviderFactory.getApplicationContext();
        if (context != null && !TextUtils.isEmpty(source)) {
            SharedPreferencesUtil.saveData(context, "login_type", source);
        }
        Login.loginWithAccount(data.loginId);
        if (saveHistory) {
            HistoryAccount account = new HistoryAccount();
            account.userInputName = data.loginId;
            account.userId = Long.parseLong(Login.getUserId());
            account.loginPhone = data.mobile;
            account.tokenKey = data.token;
            account.hasPwd = data.extMap != null && "true".equals(data.extMap.get("hasPwd")) ? 1 : 0;
            account.alipayHid = data.extMap != null && data.extMap.get("alipayHid") != null
                    ? Long.parseLong(data.extMap.get("alipayHid")) : 0;
            SecurityGuardManagerWraper.saveHistoryAccount(account);
        }
    }
}
