// Stand-in for the sign-in SDK's login broadcast actions: each name is sent as a broadcast action.
package com.taobao.login4android.broadcast;

public enum LoginAction {
    NOTIFY_LOGIN_SUCCESS,
    NOTIFY_LOGOUT,
    NOTIFY_ALIPAY_SSO_CANCEL
}
