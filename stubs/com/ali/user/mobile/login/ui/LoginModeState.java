// Stand-in for the sign-in SDK's recommend-page modes: which views each mode shows, its button
// text and its name in the mode switch (string ids; 0 = no name).
package com.ali.user.mobile.login.ui;

import android.view.View;

import com.ali.user.mobile.ui.ext.R;

public enum LoginModeState {
    LOCATION(View.GONE, View.GONE, View.VISIBLE, View.GONE, R.string.aliuser_next_step, 0),
    PASSWORD(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, R.string.aliuser_login, R.string.aliuser_login_pwd_login),
    SMS_LOGIN(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, R.string.aliuser_send_sms_code, R.string.aliuser_login_sms_login),
    SIM_LOGIN(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, R.string.aliuser_onekey_login, R.string.aliuser_onekey_login);

    public final int regionTVVisibility;
    public final int rightFuncTVVisibility;
    public final int protocolVisibility;
    public final int passwordVisibility;
    public final int loginBtnText;
    public final int loginModeName;

    LoginModeState(int regionTVVisibility, int rightFuncTVVisibility, int protocolVisibility,
                   int passwordVisibility, int loginBtnText, int loginModeName) {
        this.regionTVVisibility = regionTVVisibility;
        this.rightFuncTVVisibility = rightFuncTVVisibility;
        this.protocolVisibility = protocolVisibility;
        this.passwordVisibility = passwordVisibility;
        this.loginBtnText = loginBtnText;
        this.loginModeName = loginModeName;
    }
}
