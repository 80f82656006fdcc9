package com.brilevan.treasure.common.login;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;

/**
 * Login UI setup: the app's own small login pages, handed to the sign-in SDK.
 */
public class LoginHelper {

    public static void init() {
        LoginApprearanceExtensions extensions = new LoginApprearanceExtensions();
        AliUserLogin.mAppreanceExtentions = extensions;
    }
}
