// Stand-in for the sign-in SDK's login page actions.
package com.ali.user.mobile.login.ui;

public class LoginClickAction {

    public static final int ACTION_LOGIN = 0;
    public static final int ACTION_ALIPAY = 1;
}
