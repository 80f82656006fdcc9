// Stand-in for the SSO and Alipay-auth hand-over between apps. An app that answers
// ACTION_ALIPAY_AUTH is the Alipay app; it calls back with KEY_AUTH_RESULT ("success" with
// KEY_AUTH_TOKEN, "cancel", else failure). An SSO result carries KEY_SSO_TOKEN and the account it
// vouches for in KEY_SSO_LOGIN_ID.
package com.taobao.android.sso.v2.launch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.alipay.auth.mobile.api.IAlipayAuthEventHandler;
import com.taobao.android.sso.v2.launch.exception.SSOException;

public class SsoLogin {

    public static final String ACTION_ALIPAY_AUTH = "com.taobao.android.sso.action.ALIPAY_AUTH";
    public static final String KEY_AUTH_RESULT = "auth_result";
    public static final String KEY_AUTH_TOKEN = "auth_token";
    public static final String KEY_SSO_TOKEN = "sso_token";
    public static final String KEY_SSO_LOGIN_ID = "sso_login_id";

    public static boolean isSupportAliaySso() {
        Context context = DataProviderFactory.getApplicationContext();
        return context != null
                && !context.getPackageManager().queryIntentActivities(new Intent(ACTION_ALIPAY_AUTH), 0).isEmpty();
    }

    public static boolean isAlipayAuthCallBack(Intent intent) {
        return intent != null && intent.hasExtra(KEY_AUTH_RESULT);
    }

    public static void handleAlipaySSOIntent(Intent intent, IAlipayAuthEventHandler handler) {
        String result = intent.getStringExtra(KEY_AUTH_RESULT);
        String token = intent.getStringExtra(KEY_AUTH_TOKEN);
        if ("success".equals(result) && !TextUtils.isEmpty(token)) {
            handler.alipayAuthSuccess(token);
        } else if ("cancel".equals(result)) {
            handler.alipayAuthDidCancel();
        } else {
            handler.alipayAuthFailure();
        }
    }

    public static void handleResultIntent(ILoginListener listener, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(KEY_SSO_TOKEN))) {
            listener.onSuccess(intent);
        } else {
            listener.onFail(new SSOException("no SSO token in the result"));
        }
    }
}
