// Stand-in for the sign-in SDK's login-to-register hand-over.
package com.ali.user.mobile.data.model;

public class Login2RegParam {

    public boolean needAlert;
    public String token;
    public String title;
    public String subTitle;
}
