// Stand-in for the sign-in SDK's current login request.
package com.ali.user.mobile.app;

import com.ali.user.mobile.model.LoginParam;

public class LoginContext {

    public static volatile LoginParam sCurrentLoginParam;
}
