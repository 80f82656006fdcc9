// Stand-in for the sign-in SDK's launch recommendation answer.
package com.ali.user.mobile.login.model;

public class AppLaunchInfoResponseData {

    public AppLaunchInfo returnValue;
}
