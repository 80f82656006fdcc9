// Stand-in for the sign-in SDK's login continuations after SSO and Alipay auth: the account the
// other app vouched for is signed in through the RPC stand-in.
package com.taobao.android;

import android.app.Activity;
import android.os.Bundle;

import com.ali.user.mobile.app.LoginContext;
import com.ali.user.mobile.base.helper.LoginDataHelper;
import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.login.LoginDataRepository;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.android.sso.v2.launch.model.ISsoRemoteParam;
import com.taobao.login4android.Login;

public class a_2 {

    /** Remembers the login that is handed to another app. */
    public static void a(LoginParam param) {
        LoginContext.sCurrentLoginParam = param;
    }

    /** SSO result: the account in the result bundle, with its token. */
    public static void a(Activity activity, Bundle extras, ISsoRemoteParam remoteParam) {
        LoginParam param = new LoginParam();
        param.loginSourceType = "ssoLogin";
        if (extras != null) {
            param.loginAccount = extras.getString(SsoLogin.KEY_SSO_LOGIN_ID);
            param.token = extras.getString(SsoLogin.KEY_SSO_TOKEN);
        }
        tokenLogin(param);
    }

    /** Alipay auth: the auth token names the Alipay account the Alipay app signed in. */
    public static void a(Activity activity, String authToken, String desKey) {
        LoginParam param = new LoginParam();
        param.loginSourceType = "alipayAso";
        param.loginAccount = authToken;
        param.token = authToken;
        tokenLogin(param);
    }

    /** Continues a login the other app handed back. */
    public static void a(Activity activity, LoginParam param) {
        tokenLogin(param);
    }

    private static void tokenLogin(final LoginParam param) {
        LoginDataRepository.getInstance().tokenLogin(param.loginAccount, param.token, null, new RpcRequestCallback() {
            @Override
            public void onSuccess(RpcResponse response) {
                LoginDataHelper.processLoginReturnData(true, (LoginReturnData) response.returnValue, param, "");
            }

            @Override
            public void onError(RpcResponse response) {
                Login.loginFail();
            }
        });
    }
}
