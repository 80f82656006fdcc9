// Stand-in for the sign-in SDK's remembered account, written after each login.
package com.ali.user.mobile.rpc;

public class HistoryAccount {

    public String userInputName;
    public String loginPhone;
    public String tokenKey;
    public String headImg;
    public int hasPwd;
    public long alipayHid;
    public long userId;
    public int loginSite;

    public int getLoginSite() {
        return loginSite;
    }
}
